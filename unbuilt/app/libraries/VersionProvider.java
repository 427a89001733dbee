package app.libraries;

import fg.RuntimeVersion;

import j.Nullable;

public final class VersionProvider {

    @Nullable
    public static String getVersionString() {
        try {
            return RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            // the runtime class is not on the classpath
            return null;
        }
    }
}
