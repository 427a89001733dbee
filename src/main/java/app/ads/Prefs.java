/*
 * Wraps one private SharedPreferences file named after the app package, with typed reads that fall
 * back to fixed defaults and writes that commit synchronously, plus string constants naming keys.
 * The file is opened once in the constructor. Every accessor reads the public prefs field afresh,
 * so reassigning that field redirects all later calls.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Prefs {
    /**
     * Public and non-final; if it is set to null, every accessor throws NullPointerException from
     * Intrinsics.checkNotNull.
     */
    public SharedPreferences prefs;
    public String packageName;

    public Prefs(@NotNull Context appContext) {
        packageName = appContext.getPackageName();
        // The file is chosen here from the package name read just above, so a later setPackageName
        // does not switch files.
        prefs = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * Missing keys read as "", 0, 0 and false in these getters. A value stored under the same key
     * with another type makes SharedPreferences throw ClassCastException.
     */
    public final String getStringPref(String key) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences.getString(key, "");
    }

    public final long getLongPref(String key) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences.getLong(key, 0L);
    }

    public final int getIntPref(String key) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Unlike getIntPref, a caller can pass a sentinel default and so tell a missing key from a
     * stored 0.
     */
    public final int getIntPrefOrDefault(@NotNull String key, int defaultValue) {
        SharedPreferences prefs = this.prefs;
        Intrinsics.checkNotNull(prefs);
        return prefs.getInt(key, defaultValue);
    }

    public final boolean getBooleanPref(String key) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * commit() blocks the calling thread until the write finishes; its success flag is not
     * returned to the caller.
     */
    public final void saveLongPref(String key, long value) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public final void saveStringPref(String key, String value) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public final void saveBooleanPref(String key, boolean value) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public final void saveIntPref(String key, int value) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Same effect as saveLongPref: both put a long and commit synchronously.
     */
    public final void commitLongPref(String key, long value) {
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * The values are the stored key names, so changing a value leaves data saved under the old
     * name unread.
     */
    @NotNull
    public static final String launch = "launch";

    @NotNull
    public static final Companion Companion = new Companion();

    @NotNull
    public static final String videoFrame = "video_frame";

    @NotNull
    public static final String videoResol = "videoresol";

    @NotNull
    public static final String reviewDate = "review_date";

    @NotNull
    public static final String helpFpEye = "help_fpeye";

    @NotNull
    public static final String helpFpMouth = "help_fpmouth";

    @NotNull
    public static final String introDate = "intro_date";

    @NotNull
    public static final String introData = "intro_data";

    @NotNull
    public static final String camLastPath = "cam_lastpath";

    @NotNull
    public static final String musicRecentUri = "music_recent_uri";

    @NotNull
    public static final String musicRecentDisplay = "music_recent_display";

    @NotNull
    public static final String adPage1 = "adpage1";

    @NotNull
    public static final String adPage2 = "adpage2";

    @NotNull
    public static final String adPage3 = "adpage3";

    @NotNull
    public static final String isFirst = "isFirst";

    @NotNull
    public static final String sendCrash = "sendcrash";

    @NotNull
    public static final String adsExtSlot = "ads_extslot";

    public static final class Companion {

        public Companion() {}
    }
}
