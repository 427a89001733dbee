/*
 * Singleton whose a method ignores its argument and returns a new bf.l_2 on every call.
 */
package app.di;

import md.i_2;
import md.l_2;

public final class DefaultConfigFactory implements l_2 {
    public static final DefaultConfigFactory INSTANCE = new DefaultConfigFactory();

    @Override
    public final Object a(i_2 it) {
        return new bf.l_2();
    }
}
