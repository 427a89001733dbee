/*
 * Singleton whose a method takes the Set that it.h returns for af.e_2.a_2, the type
 * RegistrationFactory creates, and passes it to a new af.e_2.
 */
package app.di;

import java.util.Set;

import md.i_2;
import md.l_2;

public final class RegistryFactory implements l_2 {
    public static final RegistryFactory INSTANCE = new RegistryFactory();

    @Override
    public final Object a(i_2 it) {
        Set registrations = it.h(af.e_2.a_2.class);
        return new af.e_2(registrations);
    }
}
