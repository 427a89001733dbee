/*
 * Singleton whose a method fetches k_2 from the given i_2 through its a method and returns a new
 * cf.e_2 built from it.
 */
package app.di;

import bf.k_2;

import md.i_2;
import md.l_2;

public final class ContextBoundServiceFactory implements l_2 {
    public static final ContextBoundServiceFactory INSTANCE = new ContextBoundServiceFactory();

    @Override
    public final Object a(i_2 it) {
        k_2 dependency = it.a(k_2.class);
        return new cf.e_2(dependency);
    }
}
