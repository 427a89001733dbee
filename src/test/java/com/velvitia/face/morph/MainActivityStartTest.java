/*
 * Checks that a fresh MainActivity, once past its splash, shows the main layout and the add-face
 * tile, with an empty face list and all slots free.
 */
package com.velvitia.face.morph;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void mainScreenShowsAfterSplash() {
        // MainScreen.start returns only after the splash has hidden, so the main views are already
        // in place.
        MainActivity activity = MainScreen.start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_constraint).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_lin_add_face).getVisibility());
        // Only the "add face" tile, and 13 free slots besides it.
        RecyclerView faces = activity.findViewById(R.id.main_recycler_faces);
        assertEquals(1, faces.getAdapter().getItemCount());
        assertEquals("0 / 13", ((TextView) activity.findViewById(R.id.main_tv_slots)).getText().toString());
    }
}
