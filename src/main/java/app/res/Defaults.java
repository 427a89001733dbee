/*
 * Exposes a single eagerly created instance through a static field and declares nothing else.
 */
package app.res;

import org.jetbrains.annotations.NotNull;

public final class Defaults {

    @NotNull
    public static final Defaults instance = new Defaults();


}
