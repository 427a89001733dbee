package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Static state shared by every instance. classLoader and moduleVersion are read and written only
 * under the lock object lock.
 */
public abstract class DowngradeableSafeParcel extends AbstractSafeParcelable implements ReflectedParcelable {
    private static final Object lock = new Object();
    private static ClassLoader classLoader = null;
    private static Integer moduleVersion = null;
    private boolean downgraded = false;

    /**
     * These wrappers hold the lock for the whole set, read and reset sequence, so two threads
     * cannot swap classLoader and moduleVersion between each other's calls. Java monitors are
     * reentrant, so the inner locking does not deadlock.
     */
    public static final class a_2 {
        public static Bundle a(Intent intent, Context context, Integer moduleVersion) {
            Bundle intentExtras;
            synchronized (DowngradeableSafeParcel.lock) {
                intentExtras = DowngradeableSafeParcel.a(intent, context, moduleVersion);
            }
            return intentExtras;
        }

        public static <T extends Parcelable> T a(Intent intent, String str, Context context, Integer moduleVersion) {
            T t;
            synchronized (DowngradeableSafeParcel.lock) {
                t = (T) DowngradeableSafeParcel.a(intent, str, context, moduleVersion);
            }
            return t;
        }

        public static <T extends Parcelable> T a(Bundle bundle, String str, Context context, Integer moduleVersion) {
            T t;
            synchronized (DowngradeableSafeParcel.lock) {
                t = (T) DowngradeableSafeParcel.a(bundle, str, context, moduleVersion);
            }
            return t;
        }

        public static boolean a(Bundle bundle, String str, DowngradeableSafeParcel downgradeableSafeParcel, Context context, Integer moduleVersion) {
            return DowngradeableSafeParcel.a(bundle, str, downgradeableSafeParcel, context, moduleVersion);
        }

        public a_2() {
        }
    }

    /**
     * Returns a copy of the intent's extras, or null when there are none or the context is null.
     * classLoader and moduleVersion are reset to null on every path, including a thrown exception.
     */
    static Bundle a(Intent intent, Context context, Integer moduleVersion) {
        Bundle bundle;
        if (context != null) {
            try {
                a(context.getClassLoader(), moduleVersion);
                if (intent.getExtras() != null) {
                    bundle = new Bundle();
                    bundle.putAll(intent.getExtras());
                } else {
                    bundle = null;
                }
                a((ClassLoader) null, (Integer) null);
                return bundle;
            } catch (Throwable e) {
                a((ClassLoader) null, (Integer) null);
                throw e;
            }
        } else {
            a((ClassLoader) null, (Integer) null);
            return null;
        }
    }

    /**
     * classLoader and moduleVersion are cleared on success, on failure and when the context is
     * null, so a stale loader never carries over to the next call.
     */
    static <T extends Parcelable> T a(Intent intent, String str, Context context, Integer moduleVersion) {
        T t = null;
        if (context != null) {
            try {
                a(context.getClassLoader(), moduleVersion);
                t = (T) intent.getParcelableExtra(str);
            } catch (Throwable e) {
                a((ClassLoader) null, (Integer) null);
                throw e;
            }
        }
        a((ClassLoader) null, (Integer) null);
        return t;
    }

    static <T extends Parcelable> T a(Bundle bundle, String str, Context context, Integer moduleVersion) {
        T t = null;
        if (context != null) {
            try {
                a(context.getClassLoader(), moduleVersion);
                t = (T) bundle.getParcelable(str);
            } catch (Throwable e) {
                a((ClassLoader) null, (Integer) null);
                throw e;
            }
        }
        a((ClassLoader) null, (Integer) null);
        return t;
    }

    private static void a(ClassLoader loader, Integer version) {
        synchronized (lock) {
            classLoader = loader;
            moduleVersion = version;
        }
    }

    /**
     * With a module version, the subclass decides. Otherwise the class is loaded by name through
     * the context's loader, and this instance is marked as downgraded when that class lacks the
     * NULL marker.
     */
    private final boolean a(Context context, Integer moduleVersion) {
        if (moduleVersion != null) {
            return a(moduleVersion.intValue());
        }
        try {
            a(!a(context.getClassLoader().loadClass(getClass().getCanonicalName())));
            return true;
        } catch (Exception e) {
            // Any failure to load the class means the parcel is not written.
            return false;
        }
    }

    static boolean a(Bundle bundle, String str, DowngradeableSafeParcel downgradeableSafeParcel, Context context, Integer moduleVersion) {
        // When both context and module version are null, nothing is put and false is returned.
        boolean checkDowngrade = (context == null && moduleVersion == null) ? false : downgradeableSafeParcel.a(context, moduleVersion);
        if (checkDowngrade) {
            bundle.putParcelable(str, downgradeableSafeParcel);
        }
        return checkDowngrade;
    }

    // true when the class exposes a NULL field holding the safe-parcelable null marker
    private static boolean a(Class<?> cls) {
        try {
            return "SAFE_PARCELABLE_NULL_STRING".equals(cls.getField("NULL").get(null));
        } catch (IllegalAccessException | NoSuchFieldException e) {
            return false;
        }
    }

    protected static boolean a(String str) {
        ClassLoader loaderState = c();
        // With no loader currently set, every class name passes.
        if (loaderState == null) {
            return true;
        }
        try {
            return a(loaderState.loadClass(str));
        } catch (Exception e) {
            return false;
        }
    }

    protected static ClassLoader c() {
        ClassLoader classLoader2;
        synchronized (lock) {
            classLoader2 = classLoader;
        }
        return classLoader2;
    }

    protected static Integer e() {
        Integer num;
        synchronized (lock) {
            num = moduleVersion;
        }
        return num;
    }

    public void a(boolean downgraded) {
        this.downgraded = downgraded;
    }

    protected abstract boolean a(int moduleVersion);

    protected boolean f() {
        return this.downgraded;
    }
}
