/*
 * Runs the main screen against a local PromoServer on port 8765, which serves a promo JSON file
 * and records each request's form fields. The tests check the first-start request and its cached
 * reply in Prefs, and the built-in payload used when the server is down. They also check the
 * update prompt driven by the served version and the more-apps grid built from the reply. A server
 * starts before and stops after every test, and setData swaps the file it serves.
 */
package com.velvitia.face.morph;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.ads.Prefs;
import promo.PromoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and config, J4 update prompt, J5 more-apps grid, against the promo server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * A relative path; a test that changes the payload copies this file into a temporary folder
     * rather than editing it.
     */
    static final Path PROMO = Path.of("../stubs/promo-server/promo.json");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PromoServer server;

    @Before
    public void startServer() throws Exception {
        // The requests the tests count arrive here, so the server must be up before the first
        // MainScreen.start.
        server = new PromoServer(8765, PROMO).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartFetchesAndCachesConfigSecondStartUsesCache() throws Exception {
        MainActivity activity = MainScreen.start().get();
        // One start sends exactly one request, with its fields checked below.
        assertEquals(1, server.requests.size());
        Map<String, String> form = server.requests.get(0);
        assertEquals("Face Morph", form.get("app_tag"));
        assertEquals("1.4.6", form.get("app_version"));
        assertEquals(Locale.getDefault().toString(), form.get("device_locale"));
        Prefs prefs = new Prefs(activity.getApplicationContext());
        // intro_date holds the fetch time in epoch milliseconds, so it must lie within a minute of
        // now.
        assertTrue(System.currentTimeMillis() - prefs.getLongPref("intro_date") < 60000);
        // intro_data keeps the served JSON, which lists three apps in ma_count.
        assertEquals(3, new JSONObject(prefs.getStringPref("intro_data")).getInt("ma_count"));

        MainScreen.start();
        // The second start reads the cached reply and sends nothing more.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void serverDownUsesBuiltInPayload() {
        server.stop();
        MainActivity activity = MainScreen.start().get();
        // With no reply and no cache, the grid is built from the built-in payload, which has six
        // apps where the served file has three.
        assertEquals(6, moreAppCells(activity).size());
    }

    @Test
    public void newerVersionPromptsUpdateAndOkOpensStore() throws Exception {
        Path data = folder.newFile("promo.json").toPath();
        // Only n_version changes, to a larger value, which makes the start show the update dialog.
        Files.writeString(data, Files.readString(PROMO).replace("\"n_version\":1", "\"n_version\":1500147"));
        server.setData(data);
        MainActivity activity = MainScreen.start().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button label stands out from the dialog's background.
        TypedValue background = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        int label = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor();
        assertNotEquals(background.data, label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // OK opens the app's own store page on the web, not the market: form used by the promo
        // items.
        assertEquals("https://play.google.com/store/apps/details?id=com.velvitia.face.morph", store.getDataString());
    }

    @Test
    public void currentVersionShowsNoPrompt() {
        MainScreen.start();
        // With the served version as shipped, no dialog is created at all, so the latest dialog is
        // null.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsGridShowsEachAppAndTapOpensItsStorePage() {
        MainActivity activity = MainScreen.start().get();
        List<ViewGroup> cells = moreAppCells(activity);
        // One clickable cell per served app.
        assertEquals(3, cells.size());
        for (ViewGroup cell : cells) {
            ImageView icon = (ImageView) cell.getChildAt(0);
            // Icons arrive after the grid is built, so each cell is waited on before tapping.
            MainScreen.waitUntil(() -> icon.getDrawable() != null);
        }
        cells.get(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.photo.surgery", store.getDataString());
        // The tap on the second cell opens its store page, and nothing else was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The grid is rows of cells, and only children with a click listener count as app cells.
     */
    static List<ViewGroup> moreAppCells(MainActivity activity) {
        List<ViewGroup> cells = new ArrayList<>();
        ViewGroup grid = activity.findViewById(R.id.main_lin_moreapp);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell.hasOnClickListeners()) cells.add((ViewGroup) cell);
            }
        }
        return cells;
    }
}
