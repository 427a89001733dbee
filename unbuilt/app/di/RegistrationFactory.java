/*
 * Singleton whose a method pairs the class af.a_2 with the result of it.d(j_2.class) in a new
 * af.e_2.a_2.
 */
package app.di;

import md.i_2;
import md.l_2;

import ze.j_2;

public final class RegistrationFactory implements l_2 {
    public static final RegistrationFactory INSTANCE = new RegistrationFactory();

    @Override
    public final Object a(i_2 it) {
        Class cls = af.a_2.class;
        return new af.e_2.a_2(cls, it.d(j_2.class));
    }
}
