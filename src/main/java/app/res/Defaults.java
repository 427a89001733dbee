package app.res;

import qj.l_2;

/**
 * Created once when the class initialises and shared through this field.
 */
public final class Defaults {

    @l_2
    public static final Defaults instance = new Defaults();


}
