/*
 * Checks the full-screen promo activity. It loads an icon file into its image and shows the title
 * with an ad prefix. An image tap opens the store URI and finishes the activity, the close button
 * also finishes it, and with no store URI it finishes at once. The icon is a plain PNG written to
 * the cache directory for the run, and each case starts its own activity through start.
 */
package com.velvitia.face.morph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitia.base.ui.BannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the full-screen promo, started by intent with an icon file, a store URI and a title. */
@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {
    /**
     * Compared as a parsed Uri against the data of the intent started by the image tap.
     */
    private static final String STORE = "market://details?id=com.example.photo.selfie";

    @Test
    public void promoShowsOpensStoreAndCloses() throws Exception {
        File icon = new File(RuntimeEnvironment.getApplication().getCacheDir(), "promo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 150, 255));
        try (FileOutputStream out = new FileOutputStream(icon)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BannerActivity banner = start(icon.getPath(), STORE);
        ImageView image = banner.findViewById(R.id.banner_iv_base);
        // The drawable is set only after setup returns, so the test polls for it instead of
        // asserting at once.
        MainScreen.waitUntil(() -> image.getDrawable() != null);
        // The activity shows the passed title behind an "(AD) " prefix.
        assertEquals("(AD) Beauty Selfie", ((TextView) banner.findViewById(R.id.banner_tv_title)).getText().toString());
        Screens.save(banner, "banner");

        image.performClick();
        Intent store = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE), store.getData());
        // Opening the store also ends the promo.
        assertTrue(banner.isFinishing());

        banner = start(icon.getPath(), STORE);
        banner.findViewById(R.id.banner_tv_close).performClick();
        assertTrue(banner.isFinishing());

        // A null market URI makes the activity finish during setup, before any tap.
        assertTrue(start(icon.getPath(), null).isFinishing());
    }

    /**
     * Builds the intent with all three extras, using a fixed title, and runs the activity through
     * create, start and resume.
     */
    private static BannerActivity start(String iconPath, String marketUri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class)
                .putExtra(BannerActivity.EXTRA_ICON_PATH, iconPath)
                .putExtra(BannerActivity.EXTRA_MARKET_URI, marketUri)
                .putExtra(BannerActivity.EXTRA_MARKET_TITLE, "Beauty Selfie");
        return Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
    }
}
