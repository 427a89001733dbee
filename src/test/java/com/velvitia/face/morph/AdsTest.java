/*
 * Drives the main screen under Robolectric to check the slot limit and the ad gate that guards it,
 * the extra slots a reward grants, how those grants are read back from the saved ads_extslot list,
 * and the one-time crash-report question. Each test starts a fresh activity through
 * MainScreen.start and fills slots by tapping recent faces. It then reads the outcome from the
 * slot counter text, from dialogs, or from started intents. The rewarded ad's fill is static
 * state, so a test turns it on only where it needs it, and it is reset after every test.
 */
package com.velvitia.face.morph;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.Prefs;
import app.render.DBAdapter;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 consent, ads and reward slots; J3 the crash-report question. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Replaced by every start; the helpers below read views from whichever activity was started
     * last.
     */
    private MainActivity activity;

    @After
    public void noFill() {
        // Fill is static on RewardedInterstitialAd, so a test that sets it would leak a loaded
        // reward into the next test without this reset.
        RewardedInterstitialAd.setFillForTest(false);
    }

    /**
     * Counter text in the form "used / capacity", e.g. "13 / 13" once all thirteen base slots hold
     * a face.
     */
    private String slotText() {
        return ((TextView) activity.findViewById(R.id.main_tv_slots)).getText().toString();
    }

    /**
     * Tapping recent item i adds that face to a slot; once the slots are full, a further tap opens
     * the ad gate instead of adding.
     */
    private void addRecentFaces(int count) {
        RecyclerView recent = activity.findViewById(R.id.main_recycler_recent);
        for (int i = 0; i < count; i++) Taps.tapItem(recent, i);
    }

    /**
     * After the click, the looper runs so that follow-up dialogs, started activities and counter
     * updates are done before the caller asserts.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        MainScreen.idle();
    }

    /**
     * The cast and getDialog assume the gate is showing, so callers use this only after a step
     * that opens it.
     */
    private Dialog gate() {
        DialogFragment gate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AdDialogFragment");
        return gate.getDialog();
    }

    @Test
    public void withoutAdStartOpensMorphScreenWithTheFaces() {
        List<String> paths = SavedFaces.save(RuntimeEnvironment.getApplication(), 2);
        activity = MainScreen.start().get();
        addRecentFaces(2);
        activity.findViewById(R.id.main_lin_start).performClick();
        MainScreen.idle();
        // The gate is asked only past a five-minute quiet period on the uptime clock, which the
        // first press may or may not be; its Cancel starts the morph all the same.
        if (activity.getSupportFragmentManager().findFragmentByTag("AdDialogFragment") != null) {
            click(gate(), DialogInterface.BUTTON_NEGATIVE);
        }
        Intent process = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), process.getComponent().getClassName());
        DBAdapter db = new DBAdapter(activity).open();
        // Newest first in the recent strip, so the second face saved is the first slot.
        List<Long> uids = Arrays.asList(db.getUidByPath(paths.get(1)), db.getUidByPath(paths.get(0)));
        db.close();
        // po_list carries the slot uids as a serializable list, compared element by element.
        assertEquals(new ArrayList<>(uids), process.getSerializableExtra("po_list"));

    }

    @Test
    public void rewardAddsSlots() {
        // With fill on, the gate's positive button leads to a second dialog, and that dialog's
        // positive button grants the reward.
        RewardedInterstitialAd.setFillForTest(true);
        SavedFaces.save(RuntimeEnvironment.getApplication(), 14);
        activity = MainScreen.start().get();
        addRecentFaces(14);
        // Fourteen faces against thirteen slots: the fourteenth tap finds the slots full and opens
        // the gate.
        assertEquals("13 / 13", slotText());
        click(gate(), DialogInterface.BUTTON_POSITIVE);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The reward adds four slots, so capacity goes from 13 to 17 while the thirteen used slots
        // stay.
        assertEquals("13 / 17", slotText());
        String csv = new Prefs(activity).getStringPref("ads_extslot");
        // The grant is stored as a single digits-only entry, which the next start reads back.
        assertTrue(csv, csv.matches("[0-9]+"));

        activity = MainScreen.start().get();
        // A new start has empty slots but keeps the granted capacity from the saved entry.
        assertEquals("0 / 17", slotText());
    }

    @Test
    public void slotCsvKeepsLiveDigitEntriesUpToFiveWithinTheFutureBound() {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        // Entries are System.nanoTime values: live is 600 s (ten minutes) ahead, expired one
        // second behind.
        long live = System.nanoTime() + 600_000_000_000L;
        long expired = System.nanoTime() - 1_000_000_000L;
        prefs.saveStringPref("ads_extslot", "abc,-5," + expired + "," + live);
        activity = MainScreen.start().get();
        // Only the live entry counts: "abc" is not digits, "-5" has a sign, and the expired entry
        // is past, so 13 + 4 = 17.
        assertEquals("0 / 17", slotText());

        String seven = live + "," + live + "," + live + "," + live + "," + live + "," + live + "," + live;
        prefs.saveStringPref("ads_extslot", seven);
        activity = MainScreen.start().get();
        // Seven live entries count only up to five: 13 + 5 × 4 = 33.
        assertEquals("0 / 33", slotText());

        long beyondBound = System.nanoTime() + 3600_000_000_000L;
        prefs.saveStringPref("ads_extslot", String.valueOf(beyondBound));
        activity = MainScreen.start().get();
        // An entry 3600 s (one hour) ahead lies past the allowed future bound and is ignored,
        // leaving the base 13.
        assertEquals("0 / 13", slotText());
    }

    @Test
    public void crashReportQuestionFromSecondLaunchOnce() {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        // A stored launch count of 1 makes this start a later launch rather than the first.
        prefs.saveLongPref("launch", 1);
        activity = MainScreen.start().get();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        click(question, DialogInterface.BUTTON_POSITIVE);
        // Yes stores sendcrash and switches Crashlytics collection on.
        assertTrue(prefs.getBooleanPref("sendcrash"));
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());

        activity = MainScreen.start().get();
        // The second start opens no new dialog: the latest one is still the question answered
        // above.
        assertSame(question, ShadowDialog.getLatestDialog());
    }
}
