/*
 * Runs the User Messaging Platform consent flow for one activity and reports the outcome through a
 * callback. The constructor requests a consent-info update. When that succeeds and a form is
 * available, control passes to loadForm, which either shows the form or routes on the current
 * consent status. Failures fall back to blocking dialogs when the stored IABTCF_gdprApplies flag
 * is 1, and to a direct result otherwise. The Companion reads the TCF strings that sit in the
 * default shared preferences to judge an obtained consent.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.velvitia.face.morph.R;

import kotlin.collections.CollectionsKt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsentManager {

    @NotNull
    public static final Companion Companion = new Companion();

   /**
    * notifyConsent always passes true, so the boolean carries no outcome; the actual result is
    * read through isAdsAllowed and isConsentAllowed.
    */
   public interface ConsentCallback {
        void onConsentResult(boolean consentAllowed);

        /**
         * Static no-op body for onConsentResult that takes the callback as its first argument and
         * ignores both values.
         */
        final class DefaultImpls {
            public static void onConsentResult(@NotNull ConsentCallback callback, boolean allowed) {
            }
        }
    }

    @NotNull
    public final Activity activity;

    @NotNull
    public final ConsentCallback callback;

    @NotNull
    public final Context context;
    /**
     * When true, the next loadForm shows the form whatever the status is. The form's dismiss
     * handler clears it, so the following reload routes by consent status instead of showing the
     * form again.
     */
    public boolean showForm;

    /**
     * Set from the first argument of notifyConsent; the flow sets it true only on the obtained
     * path when hasPersonalizedAdsConsent passes.
     */
    public boolean adsAllowed;


    /**
     * Overwritten by each notifyConsent. The request-error path outside GDPR scope sets it false
     * directly, and the obtained path copies hasNonPersonalizedAdsConsent.
     */
    public boolean consentAllowed;

    @NotNull
    public final String logTag = " [ UMPConsent ] ";


    /**
     * Assigned once in the constructor; later reads copy it to a local and null-check it before
     * use.
     */
    @Nullable
    public ConsentInformation consentInfo;

    /**
     * Holds the last loaded form, or null after a load failure; showAdVersionDialog uses null to
     * choose between re-showing the form and closing the app.
     */
    @Nullable
    public ConsentForm consentForm;


    public boolean consentChecked;

    public ConsentManager(@NotNull Activity mActivity,
                   @NotNull Context mContext,
                   @NotNull ConsentCallback mCallbackConsent,
                   boolean showForm){
        activity = mActivity;
        context = mContext;
        callback = mCallbackConsent;
        this.showForm = showForm;
        // Default until a result arrives, so isConsentAllowed reads true while the asynchronous
        // update is still pending.
        consentAllowed = true;

        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(context);
        ConsentInformation ci = consentInfo;
        if(ci != null) {
            // Asynchronous: the constructor returns before either listener runs, so results reach
            // the caller only through the callback.
            ci.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        ConsentInformation ci2 = consentInfo;
                        // With no form to show, a user in GDPR scope gets the blocking failure
                        // dialog; elsewhere the flow ends with adsAllowed false and consentAllowed
                        // true.
                        if (ci2 != null && ci2.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            if (Companion.isGdprApplies(context)) {
                                showLoadFailedDialog();
                            } else {
                                notifyConsent(false, true);
                            }
                        }
                    },
                    mFormError -> {
                        // Mirrors the no-form branch, except that outside GDPR scope
                        // consentAllowed becomes false rather than true.
                        if (Companion.isGdprApplies(context)) {
                            showLoadFailedDialog();
                        } else {
                            notifyConsent(false, false);
                        }
                    }
            );
        }
    }

    /**
     * Re-enters itself from form dismiss handlers, so each dismissal triggers a fresh load and
     * another pass through the status checks.
     */
    public final void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                context,
                mConsentForm -> {
                    consentForm = mConsentForm;
                    if (showForm) {
                        ConsentForm cf = consentForm;
                        if (cf != null) {
                            cf.show(
                                    activity,
                                    mFormError -> {
                                        // Clearing showForm before reloading ends the
                                        // forced-display pass; without it, every dismissal would
                                        // show the form again without end.
                                        showForm = false;
                                        loadForm();
                                    }
                            );
                        }
                    } else {
                        ConsentInformation ci = consentInfo;
                        // Values follow ConsentInformation.ConsentStatus: 0 UNKNOWN, 1
                        // NOT_REQUIRED, 2 REQUIRED, 3 OBTAINED. A null info falls through to the
                        // final else.
                        Integer st = ci != null ? ci.getConsentStatus() : null;
                        if (st != null && st == 0) {
                            notifyConsent(false, true);
                        } else if (st != null && st == 2) {
                            ConsentForm cf = consentForm;
                            if (cf != null) {
                                cf.show(
                                        activity,
                                        mFormError -> {
                                            loadForm();
                                        }
                                );
                            }
                        } else if (st != null && st == 1) {
                            notifyConsent(false, true);
                        } else if (st != null && st == 3) {
                            // OBTAINED: the stored TCF strings decide. If the personalised check
                            // fails, the ad-version dialog is shown and no result is sent.
                            if (Companion.hasPersonalizedAdsConsent(context)) {
                                boolean hasNonPersonalized =
                                        Companion.hasNonPersonalizedAdsConsent(context);
                                notifyConsent(true, hasNonPersonalized);
                            } else {
                                showAdVersionDialog();
                            }
                        } else {
                            notifyConsent(false, true);
                        }
                    }
                },
                mFormError -> {
                    // With the form cleared, the dialog's change-consent button closes the app
                    // instead of trying to show a form.
                    consentForm = null;
                    if (Companion.isGdprApplies(context)) {
                        showAdVersionDialog();
                    } else {
                        notifyConsent(false, true);
                    }
                }
        );
    }

    /**
     * Stores both flags before firing the callback, so the getters already hold this result when
     * onConsentResult runs.
     */
    public final void notifyConsent(boolean allowed, boolean consentAllowed) {
        updateConsentState(allowed, consentAllowed);
        callback.onConsentResult(true);
    }

    public final void updateConsentState(boolean allowed, boolean consentAllowed) {
        adsAllowed = allowed;
        this.consentAllowed = consentAllowed;
    }

    public final boolean isAdsAllowed() {
        return adsAllowed;
    }

    public final boolean isConsentAllowed() {
        return consentAllowed;
    }

    /**
     * Non-cancelable, so it stays until a button is pressed. It returns early when the activity is
     * finishing, so no dialog is attached to it.
     */
    public final void showAdVersionDialog() {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        dialog.setMessage("Currently, this app only has an ad version, and an ad-free purchase version is being prepared. We plan to provide an ad-free purchase version in the future. Thank you for your patience.");
        dialog.setCancelable(false);
        // Re-shows the loaded form and reloads on dismissal, which sends a changed choice back
        // through the status checks in loadForm; with no form, this button quits the same way the
        // positive one does.
        dialog.setNeutralButton(R.string.change_consent, (d, w) -> {
            ConsentForm cf = consentForm;
            if (cf != null) {
                cf.show(
                        activity,
                        mFormError -> loadForm()
                );
            } else {
                activity.finishAffinity();
            }
        });
        dialog.setPositiveButton(R.string.quit, (d, w) -> {
            activity.finishAffinity();
        });
        dialog.show();
    }

    /**
     * Dead-end dialog: it cannot be cancelled, and its only button closes the task with
     * finishAffinity.
     */
    public final void showLoadFailedDialog() {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        dialog.setMessage("Failed to load user consent form. This may be a temporary issue, please try again later.");
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.quit, (d, w) -> {
            activity.finishAffinity();
        });
        dialog.show();
    }

    /**
     * The helpers that take a Context re-read the default shared preferences on every call, so
     * they see the latest stored TCF values.
     */
    public static final class Companion {

        /**
         * True when index 1 of the purpose-consent string is '1', index 755 of the vendor-consent
         * string is '1', and each of indices 2, 7, 9 and 10 passes checkVendors. Example: purposes
         * "1111111111" with vendor consent bit 755 set passes whatever the LI strings hold.
         */
        public final boolean hasPersonalizedAdsConsent(@NotNull Context context) {
            SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            // Null becomes an empty string, so hasConsentBit reads every index as unset instead of
            // throwing.
            if (purposeConsents == null) purposeConsents = "";

            String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
            if (vendorConsents == null) vendorConsents = "";

            String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
            if (vendorLI == null) vendorLI = "";

            String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
            if (purposeLI == null) purposeLI = "";

            boolean hasVendorConsent = hasConsentBit(vendorConsents, 755);
            boolean hasVendorLI = hasConsentBit(vendorLI, 755);

            boolean allPurposesOk = checkPurposes(CollectionsKt.listOf(1), purposeConsents, hasVendorConsent);

            boolean allVendorsOk = checkVendors(
                    CollectionsKt.listOf(new Integer[]{2, 7, 9, 10}),
                    purposeConsents,
                    purposeLI,
                    hasVendorConsent,
                    hasVendorLI
            );

            return allPurposesOk && allVendorsOk;
        }

        /**
         * Uses the same inputs as hasPersonalizedAdsConsent, but indices 1, 3 and 4 must all be
         * set in the purpose-consent string; the checkVendors part is identical.
         */
        public final boolean hasNonPersonalizedAdsConsent(@NotNull Context context) {
            SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            if (purposeConsents == null) purposeConsents = "";

            String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
            if (vendorConsents == null) vendorConsents = "";

            String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
            if (vendorLI == null) vendorLI = "";

            String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
            if (purposeLI == null) purposeLI = "";

            boolean hasVendorConsent = hasConsentBit(vendorConsents, 755);
            boolean hasVendorLI = hasConsentBit(vendorLI, 755);

            boolean allPurposesOk = checkPurposes(
                    CollectionsKt.listOf(new Integer[]{1, 3, 4}),
                    purposeConsents,
                    hasVendorConsent
            );

            boolean allVendorsOk = checkVendors(
                    CollectionsKt.listOf(new Integer[]{2, 7, 9, 10}),
                    purposeConsents,
                    purposeLI,
                    hasVendorConsent,
                    hasVendorLI
            );

            return allPurposesOk && allVendorsOk;
        }

        // The stored strings hold one '0'/'1' character per entry, 1-based.
        public final boolean hasConsentBit(String bits, int index) {
            // Example: bits "0100" with index 2 reads charAt(1) = '1', giving true; index 5 fails
            // the length check, giving false. An empty string gives false for any positive index.
            // Index 0 or below passes the length check and then throws
            // StringIndexOutOfBoundsException from charAt.
            return bits.length() >= index && bits.charAt(index - 1) == '1';
        }

        /**
         * Returns defaultValue only if every listed index is set, so the result is that flag ANDed
         * with the bits; an empty list returns defaultValue unchanged.
         */
        public final boolean checkPurposes(
                List<Integer> purposes,
                String purposeConsents,
                boolean defaultValue
        ) {
            for (int purpose : (Iterable<Integer>) purposes) {
                if (!hasConsentBit(purposeConsents, purpose)) {
                    return false;
                }
            }
            return defaultValue;
        }

        /**
         * Returns false at the first index that meets neither condition below; an empty list
         * yields true.
         */
        public final boolean checkVendors(
                List<Integer> vendors,
                String purposeConsents,
                String vendorLI,
                boolean hasVendorConsent,
                boolean hasVendorLI
        ) {
            for (int vendor : (Iterable<Integer>) vendors) {
                // An index passes if its bit in vendorLI is set while hasVendorLI is true, or its
                // bit in purposeConsents is set while hasVendorConsent is true. Example: index 7
                // with the vendorLI bit '0', the purposeConsents bit '1' and hasVendorConsent true
                // passes.
                if (!(hasConsentBit(vendorLI, vendor) && hasVendorLI) && !(hasConsentBit(purposeConsents, vendor) && hasVendorConsent)) {
                    return false;
                }
            }
            return true;
        }

        public final boolean isGdprApplies(@NotNull Context context) {
            // True only when the stored int is exactly 1; a missing key reads as 0 and gives
            // false.
            return android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("IABTCF_gdprApplies", 0) == 1;
        }

        public Companion() {}
    }

    /**
     * Takes effect only on the next run of loadForm.
     */
    public final void setShowForm(boolean showForm) {
        this.showForm = showForm;
    }

    public final boolean getShowForm() {
        return showForm;
    }

    public final void setConsentAllowed(boolean consentAllowed) {
        this.consentAllowed = consentAllowed;
    }

    public final void setAdsAllowed(boolean adsAllowed) {
        this.adsAllowed = adsAllowed;
    }

    @NotNull
    public final Activity getActivity() {
        return activity;
    }

    @NotNull
    public final Context getContext() {
        return context;
    }

    @NotNull
    public final ConsentCallback getCallback() {
        return callback;
    }

    public final boolean getAdsAllowed() {
        return adsAllowed;
    }

    public final boolean getConsentAllowed() {
        return consentAllowed;
    }

    @NotNull
    public final String getLogTag() {
        return logTag;
    }

    public final boolean getConsentChecked() {
        return consentChecked;
    }
}
