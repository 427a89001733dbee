package com.velvitia.face.morph;

/**
 * The build's settings, written by hand for the Maven build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.velvitia.face.morph";
    /** The promo server that answers the config request; the stand-in of stubs/ on this machine. */
    public static final String PROMO_SERVER_URL = "http://localhost:8765/";
}
