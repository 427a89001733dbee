package com.kakao.adfit.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.NetworkSecurityPolicy;
import android.text.format.DateUtils;

import com.kakao.adfit.crash.CrashReporter;

import kotlin.Metadata;
import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {}, d1 = "\u00006\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0010\t\n\u0002\b\n\b\u00c6\u0002\u0018\u00002\u00020\u0001B\t\b\u0002¢\u0006\u0004\b\u0019\u0010\u001aJ\u0010\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u0002H\u0007J\f\u0010\u0005\u001a\u00020\u0006*\u00020\u0004H\u0002J\u0018\u0010\t\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\b\u001a\u00020\u0007H\u0002J\u0018\u0010\n\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\b\u001a\u00020\u0007H\u0002J\u0010\u0010\u0005\u001a\u00020\u00062\u0006\u0010\b\u001a\u00020\u0007H\u0002J\u001a\u0010\u0005\u001a\u00020\u00062\u0006\u0010\f\u001a\u00020\u000b2\b\u0010\u000e\u001a\u0004\u0018\u00010\rH\u0002J\u000e\u0010\t\u001a\u0004\u0018\u00010\u0007*\u00020\rH\u0002J\u0016\u0010\t\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\b\u001a\u00020\rJ\u0016\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\b\u001a\u00020\u0007J \u0010\u0005\u001a\u00020\u00062\u0006\u0010\f\u001a\u00020\u000b2\b\u0010\u000e\u001a\u0004\u0018\u00010\r2\u0006\u0010\u000f\u001a\u00020\u0007J\u0016\u0010\n\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\b\u001a\u00020\rJ\u0016\u0010\u0010\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\b\u001a\u00020\u0007J(\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\f\u001a\u00020\u000b2\b\u0010\u000e\u001a\u0004\u0018\u00010\r2\u0006\u0010\b\u001a\u00020\rJ(\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\f\u001a\u00020\u000b2\b\u0010\u000e\u001a\u0004\u0018\u00010\r2\u0006\u0010\b\u001a\u00020\u0007J\u0016\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\b\u001a\u00020\rJ\u000e\u0010\t\u001a\u00020\u00112\u0006\u0010\u0003\u001a\u00020\u0002J\u000e\u0010\n\u001a\u00020\r2\u0006\u0010\u0003\u001a\u00020\u0002J\u0006\u0010\u0005\u001a\u00020\rJ\u000e\u0010\u0005\u001a\u00020\u00062\u0006\u0010\b\u001a\u00020\rR$\u0010\u0015\u001a\u0004\u0018\u00010\u00068\u0006@\u0006X\u0086\u000e¢\u0006\u0012\n\u0004\b\t\u0010\u0012\u001a\u0004\b\n\u0010\u0013\"\u0004\b\u0005\u0010\u0014R$\u0010\u0016\u001a\u0004\u0018\u00010\u00068\u0006@\u0006X\u0086\u000e¢\u0006\u0012\n\u0004\b\n\u0010\u0012\u001a\u0004\b\t\u0010\u0013\"\u0004\b\t\u0010\u0014R\u0016\u0010\u0018\u001a\u00020\u00068\u0002@\u0002X\u0082\u000e¢\u0006\u0006\n\u0004\b\u0010\u0010\u0017¨\u0006\u001b", d2 = {"Lcom/kakao/adfit/l/a0;", "", "Landroid/content/Context;", "context", "Landroid/content/SharedPreferences;", "a", "", "Landroid/net/Uri;", "url", "b", "c", "", "errorCode", "", "description", "failingUrl", "d", "", "Ljava/lang/Boolean;", "()Ljava/lang/Boolean;", "(Ljava/lang/Boolean;)V", "isAgeRestricted", "useGdprConsent", "Z", "isPreferencesInitialized", "<init>", "()V", "library_networkRelease"}, k = 1, mv = {1, 7, 1})
public final class UrlHandler {
   @Nullable
   private static Boolean ageRestricted;
   @Nullable
   private static Boolean useGdprConsent;
   private static boolean preferencesInitialized;
   @NotNull
   public static final UrlHandler instance = new UrlHandler();

   public final void setAgeRestricted(@Nullable Boolean value) {
      ageRestricted = value;
   }

   @Nullable
   public final Boolean getUseGdprConsent() {
      return useGdprConsent;
   }

   @Nullable
   public final Boolean getAgeRestricted() {
      return ageRestricted;
   }

   public final boolean handleNavigation(@NotNull Context context, @NotNull Uri url) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(url, "url");
      return this.needsExternalBrowser(context, url) && this.startExternalBrowser(context, url);
   }

   @JvmStatic
   @NotNull
   public static final SharedPreferences getPreferences(@NotNull Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences preferences = context.getSharedPreferences("com.kakao.adfit.preference", Context.MODE_PRIVATE);
      // Once per process, copies older values from the default preferences when the own file lacks them.
      if (!preferencesInitialized) {
         UrlHandler handler = instance;
         Intrinsics.checkNotNullExpressionValue(preferences, "pref");
         if (!handler.hasAdfitKeys(preferences)) {
            SharedPreferences source = PreferenceManager.getDefaultSharedPreferences(context);
            Intrinsics.checkNotNullExpressionValue(source, "src");
            if (handler.hasAdfitKeys(source)) {
               SharedPreferences.Editor editor = preferences.edit().putString("adfit_adid", source.getString("adfit_adid", "")).putBoolean("adfit_limited", source.getBoolean("adfit_limited", true)).putLong("adfit_cached_time", source.getLong("adfit_cached_time", 0L));
               if (source.contains("adfit-sdkid")) {
                  editor.putString("adfit-sdkid", source.getString("adfit-sdkid", ""));
               }

               if (source.contains("adfit-rwbdt")) {
                  editor.putLong("adfit-rwbdt", source.getLong("adfit-rwbdt", 0L));
               }

               editor.apply();
            }
         }

         preferencesInitialized = true;
      }

      Intrinsics.checkNotNullExpressionValue(preferences, "pref");
      return preferences;
   }

   private final boolean startExternalBrowser(Context context, Uri url) {
      Intent intent = (new Intent(Intent.ACTION_VIEW)).setData(url);
      Intrinsics.checkNotNullExpressionValue(intent, "Intent(Intent.ACTION_VIEW).setData(url)");
      try {
         Collection<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
         Intrinsics.checkNotNullExpressionValue(activities, "pm.queryIntentActivities…nager.MATCH_DEFAULT_ONLY)");
         if (!activities.isEmpty()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Logger.log("Start External Browser");
            context.startActivity(intent);
            return true;
         }
      } catch (Throwable ignored) {
      }

      return false;
   }

   public final void setUseGdprConsent(@Nullable Boolean value) {
      useGdprConsent = value;
   }

   // Opens the url only when exactly one activity can handle it, pinned to that package.
   private final boolean startDefaultBrowser(Context context, Uri url) {
      Intent intent = (new Intent(Intent.ACTION_VIEW)).setData(url);
      Intrinsics.checkNotNullExpressionValue(intent, "Intent(Intent.ACTION_VIEW).setData(url)");
      try {
         List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
         Intrinsics.checkNotNullExpressionValue(activities, "pm.queryIntentActivities…nager.MATCH_DEFAULT_ONLY)");
         if (activities.size() == 1) {
            String packageName = ((ResolveInfo) hg.u_2.w2(activities)).activityInfo.packageName;
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Logger.log("Start Default Browser: " + packageName);
            context.startActivity(intent);
            return true;
         }
      } catch (Throwable ignored) {
      }

      return false;
   }

   public final boolean handleUrl(@NotNull Context context, @NotNull String url) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(url, "url");
      Uri uri = this.parseUri(url);
      boolean handled;
      if (uri != null) {
         handled = this.handleNavigation(context, uri);
      } else {
         handled = false;
      }

      return handled;
   }

   @NotNull
   public final String getSdkId(@NotNull Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences preferences = getPreferences(context);
      String sdkId = preferences.getString("adfit-sdkid", null);
      if (sdkId == null || sh.s_2.V1(sdkId)) {
         sdkId = UUID.randomUUID().toString();
         preferences.edit().putString("adfit-sdkid", sdkId).apply();
      }

      return sdkId;
   }

   public final boolean openInExternalBrowser(@NotNull Context context, @NotNull String url) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(url, "url");
      Uri uri = this.parseUri(url);
      boolean opened;
      if (uri != null) {
         opened = this.startExternalBrowser(context, uri);
      } else {
         opened = false;
      }

      return opened;
   }

   public final long getRwbTimestamp(@NotNull Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return getPreferences(context).getLong("adfit-rwbdt", 0L);
   }

   private final Uri parseUri(String url) {
      Uri uri = null;
      try {
         uri = Uri.parse(url);
      } catch (Exception ignored) {
      }

      return uri;
   }

   private final boolean hasAdfitKeys(SharedPreferences preferences) {
      return preferences.contains("adfit_adid") && preferences.contains("adfit_limited");
   }

   private final boolean isCleartextPermitted(Uri url) {
      int sdkInt = Build.VERSION.SDK_INT;
      if (sdkInt >= 24) {
         NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
         String host = url.getHost();
         if (host == null) {
            return true;
         }

         return policy.isCleartextTrafficPermitted(host);
      }

      if (sdkInt == 23) {
         return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
      }

      return true;
   }

   private final boolean isCleartextError(int errorCode, String description) {
      if (errorCode == -1 && description != null) {
         if (Intrinsics.areEqual(description, "ERR_CLEARTEXT_NOT_PERMITTED")) {
            return true;
         }

         return new sh.o_2("cleartext.not.permitted", sh.q_2.IGNORE_CASE).b(description);
      }

      return false;
   }

   public final boolean needsExternalBrowser(@NotNull Context context, @NotNull Uri url) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(url, "url");
      String scheme = url.getScheme();
      if (scheme != null) {
         String lowerScheme = scheme.toLowerCase();
         Intrinsics.checkNotNullExpressionValue(lowerScheme, "this as java.lang.String).toLowerCase()");
         scheme = lowerScheme;
      } else {
         scheme = null;
      }

      return Intrinsics.areEqual(scheme, "http") && context.getApplicationInfo().targetSdkVersion >= 26 && !this.isCleartextPermitted(url);
   }

   public final boolean shouldOpenOnError(int errorCode, @Nullable String description, @NotNull Uri failingUrl) {
      Intrinsics.checkNotNullParameter(failingUrl, "failingUrl");
      String scheme = failingUrl.getScheme();
      if (scheme != null) {
         String lowerScheme = scheme.toLowerCase();
         Intrinsics.checkNotNullExpressionValue(lowerScheme, "this as java.lang.String).toLowerCase()");
         scheme = lowerScheme;
      } else {
         scheme = null;
      }

      return Intrinsics.areEqual(scheme, "http") && (this.isCleartextError(errorCode, description) || !this.isCleartextPermitted(failingUrl));
   }

   public final boolean handleLoadErrorUrl(@NotNull Context context, int errorCode, @Nullable String description, @NotNull String url) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(url, "url");
      Uri uri = this.parseUri(url);
      boolean handled;
      if (uri != null) {
         handled = this.handleLoadError(context, errorCode, description, uri);
      } else {
         handled = false;
      }

      return handled;
   }

   public final boolean handleLoadError(@NotNull Context context, int errorCode, @Nullable String description, @NotNull Uri url) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(url, "url");
      boolean handled;
      if (this.shouldOpenOnError(errorCode, description, url)) {
         handled = this.startExternalBrowser(context, url);
      } else {
         handled = false;
      }

      return handled;
   }

   // Opens a url carrying rwb=1 in the default browser, at most once a day.
   public final boolean handleRwbRedirect(@NotNull Context context, @NotNull String url) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(url, "url");
      try {
         long lastTime = this.getRwbTimestamp(context);
         if (System.currentTimeMillis() - lastTime < DateUtils.DAY_IN_MILLIS) {
            return false;
         }

         Uri uri = Uri.parse(url);
         if (Intrinsics.areEqual(uri.getQueryParameter("rwb"), "1")) {
            getPreferences(context).edit().putLong("adfit-rwbdt", System.currentTimeMillis()).apply();
            Intrinsics.checkNotNullExpressionValue(uri, "uri");
            if (this.startDefaultBrowser(context, uri)) {
               return true;
            }
         }
      } catch (Throwable error) {
         CrashReporter.instance.report(error);
      }

      return false;
   }

   @NotNull
   public final String getDefaultUrl() {
      String value = UrlValueProvider.instance.getValue("https://ads-host.example/");
      return value == null ? "" : value;
   }

   public final boolean isUnsafeScheme(@NotNull String url) {
      Intrinsics.checkNotNullParameter(url, "url");
      Uri uri = this.parseUri(url);
      String scheme;
      CharSequence cleanScheme;
      if (uri != null && (scheme = uri.getScheme()) != null) {
         cleanScheme = new sh.o_2("\\s+").n(scheme, "");
      } else {
         cleanScheme = null;
      }

      return cleanScheme == null || cleanScheme.length() <= 0 || sh.s_2.T2(cleanScheme, "javascript", true)
              || sh.s_2.T2(cleanScheme, "data", true) || sh.s_2.T2(cleanScheme, "file", true);
   }

   private UrlHandler() {
   }
}
