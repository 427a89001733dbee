/*
 * Singleton whose a method returns a new bf.f_2 built from the result of it.d(bf.l_2.class).
 */
package app.di;

import md.i_2;
import md.l_2;

public final class ConfigHolderFactory implements l_2 {
    public static final ConfigHolderFactory INSTANCE = new ConfigHolderFactory();

    @Override
    public final Object a(i_2 it) {
        return new bf.f_2(it.d(bf.l_2.class));
    }
}
