/*
 * Checks how IntroActivity picks its config before opening MainActivity. The test runs a
 * PromoServer on port 8765 for its whole duration and counts requests to it. Three cases follow on
 * the same prefs: a cached config saved within 24 hours is parsed with no request; an older one is
 * refetched and re-stored with a fresh date; and an unparsable one is refetched even when its date
 * is fresh. After each case, IntroActivity must have started MainActivity and be finishing.
 */
package com.velvitia.face.morph;

import android.content.Intent;

import app.ads.Prefs;
import com.velvitia.face.morph.util.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promo.PromoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: IntroActivity, started as the host would, uses a fresh cached config or fetches one, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * Started before and stopped after each test; its requests list shows whether a fetch
     * happened.
     */
    private PromoServer server;

    @Before
    public void startServer() throws Exception {
        server = new PromoServer(8765, ConfigTest.PROMO).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cachedOrFetchedConfigThenMainActivity() throws Exception {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());

        // Fresh cache: parsed, and MainActivity opened without a request.
        prefs.saveLongPref("intro_date", System.currentTimeMillis() - 3600_000L);
        prefs.saveStringPref("intro_data", "{\"adpage_1\":5,\"ma_count\":0}");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)).setup().get();
        assertOpenedMain(intro);
        // No request at all proves the cached data was used.
        assertEquals(0, server.requests.size());
        assertEquals(5, AppConfig.introData.adPage1);

        // Stale cache: fetched from the promo server (3 more-apps; the built-in payload has 6) and stored.
        prefs.saveLongPref("intro_date", System.currentTimeMillis() - 25 * 3600_000L);
        fetchThenMain();
        // The fetch rewrote intro_date to the time of the fetch.
        assertTrue(System.currentTimeMillis() - prefs.getLongPref("intro_date") < 60_000L);
        assertEquals(3, new JSONObject(prefs.getStringPref("intro_data")).getInt("ma_count"));
        assertEquals(3, AppConfig.introData.marketAds.size());

        // Unparsable cache within 24 hours: fetched as well.
        prefs.saveStringPref("intro_data", "not json");
        fetchThenMain();
        assertEquals(3, new JSONObject(prefs.getStringPref("intro_data")).getInt("ma_count"));
    }

    /** Starts IntroActivity and waits until it has asked the server and opened MainActivity. */
    private void fetchThenMain() {
        // Request count before this start, so any new fetch can be told apart.
        int requests = server.requests.size();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)).setup().get();
        // The fetch is asynchronous, so MainActivity starts only after the looper has run for a
        // while.
        MainScreen.waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        assertTrue(server.requests.size() > requests);
        assertOpenedMain(intro);
    }

    private static void assertOpenedMain(IntroActivity intro) {
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertNotNull("MainActivity not opened", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // IntroActivity finishes once MainActivity is opened.
        assertTrue(intro.isFinishing());
    }
}
