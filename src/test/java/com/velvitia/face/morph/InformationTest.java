/*
 * Opens InformationActivity from the two places main starts it and checks the page each one lands
 * on. The menu item opens page 0 with its tabs shown. The gallery-change row opens page 1, where
 * choosing the app gallery is stored straight away and read back through GalleryIntents. Back then
 * finishes the screen.
 */
package com.velvitia.face.morph;

import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.ads.GalleryIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the information screen from the menu (page 0) and from the gallery-change row (page 1). */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    @Test
    public void opensOnTheCallersPageAndBackReturns() throws Exception {
        MainActivity main = MainScreen.start().get();
        shadowOf(main).clickMenuItem(R.id.action_information);
        InformationActivity info = open(shadowOf(main).getNextStartedActivity(), "info-page0");
        assertEquals(0, ((ViewPager2) info.findViewById(R.id.info_pager)).getCurrentItem());
        assertTrue(info.findViewById(R.id.info_tabs).isShown());

        // Main now starts the second copy of the screen, on page 1.
        main.findViewById(R.id.main_lin_gallery_change).performClick();
        info = open(shadowOf(main).getNextStartedActivity(), "info-page1");
        assertEquals(1, ((ViewPager2) info.findViewById(R.id.info_pager)).getCurrentItem());
        View appGallery = info.findViewById(R.id.info_rb_app_gallery);
        assertTrue(appGallery.isShown());
        appGallery.performClick();
        // The choice takes effect on click, with no confirm step.
        assertTrue(GalleryIntents.INSTANCE.isAppGallery(info));

        info.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(info.isFinishing());
    }

    /**
     * Builds the activity from the intent main started, lets it settle, then passes it with the
     * png name to Screens.save.
     */
    private static InformationActivity open(Intent intent, String png) throws Exception {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        MainScreen.idle();
        Screens.save(info, png);
        return info;
    }
}
