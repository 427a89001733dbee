/*
 * Singleton whose a method ignores its argument and returns whatever the static bf.a_2.a() yields.
 */
package app.di;

import md.i_2;
import md.l_2;

public final class ConfigProviderFactory implements l_2 {
    public static final ConfigProviderFactory INSTANCE = new ConfigProviderFactory();

    @Override
    public final Object a(i_2 it) {
        return bf.a_2.a();
    }
}
