/*
 * Singleton whose a method fetches bf.a_2 from the given i_2 through its a method and returns a
 * new bf.c_2.a_2 built from it.
 */
package app.di;

import md.i_2;
import md.l_2;

public final class CacheLayerFactory implements l_2 {
    public static final CacheLayerFactory INSTANCE = new CacheLayerFactory();

    @Override
    public final Object a(i_2 it) {
        bf.a_2 dependency = it.a(bf.a_2.class);
        return new bf.c_2.a_2(dependency);
    }
}
