/*
 * Singleton whose a method fetches k_2 from the given i_2 through its a method and returns a new
 * ze.j_2 built from it.
 */
package app.di;

import bf.k_2;

import md.i_2;
import md.l_2;

import ze.j_2;

public final class ScopedContextFactory implements l_2 {
    public static final ScopedContextFactory INSTANCE = new ScopedContextFactory();

    @Override
    public final Object a(i_2 it) {
        k_2 dependency = it.a(k_2.class);
        return new j_2(dependency);
    }
}
