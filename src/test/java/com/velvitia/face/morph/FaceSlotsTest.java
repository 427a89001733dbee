/*
 * Checks the two strips on the main screen: recent faces read from the saved history, and face
 * slots filled by tapping them. The slot counter shows used over capacity, where capacity is 13
 * plus 4 for each installed companion package. Tests cover the order of recent faces and the
 * dropping of missing files, adding and removing faces, and refusing a repeat of the last face.
 * They also cover the add tile, the gate on full slots, and delete-all clearing the strips, the
 * table and the files. Each test saves faces first, then starts the activity, which reads them on
 * launch.
 */
package com.velvitia.face.morph;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.render.DBAdapter;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 face slots and J7 recent faces on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FaceSlotsTest {
    /**
     * Replaced by every start; the helpers read from whichever activity was started last.
     */
    private MainActivity activity;

    private RecyclerView slots() {
        return activity.findViewById(R.id.main_recycler_faces);
    }

    private RecyclerView recent() {
        return activity.findViewById(R.id.main_recycler_recent);
    }

    private String slotText() {
        return ((TextView) activity.findViewById(R.id.main_tv_slots)).getText().toString();
    }

    @Test
    public void recentFacesShowNewestFirstAndDropMissingFiles() {
        List<String> paths = SavedFaces.save(RuntimeEnvironment.getApplication(), 3);
        // The middle face's file is removed before start, so the screen drops it from the strip
        // and from the history table.
        new File(paths.get(1)).delete();
        activity = MainScreen.start().get();
        assertEquals(2, recent().getAdapter().getItemCount());
        DBAdapter db = new DBAdapter(activity).open();
        assertEquals(2, db.queryAllLocalHist().getCount());
        // getUidByPath gives -1 once that row has been deleted.
        assertEquals(-1, db.getUidByPath(paths.get(1)));
        db.close();
        // Newest first: a tap on the first recent face adds the last saved one.
        Taps.tapItem(recent(), 0);
        assertEquals("1 / 13", slotText());
        Taps.tapItem(slots(), 0);
        // A tap on a filled slot removes its face.
        assertEquals("0 / 13", slotText());
    }

    @Test
    public void slotsAddBeforeTheAddTileRefuseTheSameFaceAndRemoveOnTap() {
        SavedFaces.save(RuntimeEnvironment.getApplication(), 2);
        activity = MainScreen.start().get();
        Taps.tapItem(recent(), 0);
        Taps.tapItem(recent(), 1);
        // Two faces plus the add tile make three items.
        assertEquals(3, slots().getAdapter().getItemCount());
        assertEquals("2 / 13", slotText());
        // Recent face 1 was the last one added, so adding it again is refused with a snackbar and
        // the count stays.
        Taps.tapItem(recent(), 1);
        assertEquals(activity.getString(R.string.same_face_last), snackbarText());
        assertEquals("2 / 13", slotText());
        Taps.tapItem(slots(), 0);
        // Removing the first slot leaves one face, so the add tile now sits at index 1.
        assertEquals("1 / 13", slotText());
        // The last tile is the "add face" tile: it opens the camera/gallery panel.
        Taps.tapItem(slots(), 1);
        MainScreen.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_lin_cameragallery).getVisibility());
    }

    @Test
    public void fullSlotsOpenTheLimitDialog() {
        SavedFaces.save(RuntimeEnvironment.getApplication(), 14);
        activity = MainScreen.start().get();
        for (int i = 0; i < 13; i++) Taps.tapItem(recent(), i);
        assertEquals("13 / 13", slotText());
        Taps.tapItem(recent(), 13);
        // The fourteenth tap adds nothing and opens the AdDialogFragment gate instead.
        assertEquals("13 / 13", slotText());
        Fragment gate = activity.getSupportFragmentManager().findFragmentByTag("AdDialogFragment");
        assertNotNull(gate);
    }

    @Test
    public void companionAppsAddSlots() {
        assertEquals("0 / 13", startWithCompanions().slotText());
        assertEquals("0 / 17", startWithCompanions(AppUtilNames.FOLLOW).slotText());
        // Each installed companion adds four slots: 13, then 17, then 21.
        assertEquals("0 / 21", startWithCompanions(AppUtilNames.FOLLOW, AppUtilNames.SURGERY).slotText());
    }

    @Test
    public void deleteAllAsksThenEmptiesStripsTableAndFiles() {
        List<String> paths = SavedFaces.save(RuntimeEnvironment.getApplication(), 2);
        activity = MainScreen.start().get();
        Taps.tapItem(recent(), 0);
        activity.findViewById(R.id.main_btn_delete_all).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete-all asks first, and the positive button confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        // Only the add tile is left in the slots.
        assertEquals(1, slots().getAdapter().getItemCount());
        assertEquals(0, recent().getAdapter().getItemCount());
        assertEquals("0 / 13", slotText());
        // The recent box is hidden once it has no faces.
        assertEquals(View.GONE, activity.findViewById(R.id.main_lin_recent_box).getVisibility());
        DBAdapter db = new DBAdapter(activity).open();
        assertEquals(0, db.queryAllLocalHist().getCount());
        db.close();
        // The saved image files are deleted along with the rows.
        for (String path : paths) assertFalse(new File(path).exists());
    }

    /**
     * Installs each package in the shadow package manager before the start so the launch sees
     * them, then returns this so a call can chain slotText.
     */
    private FaceSlotsTest startWithCompanions(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        activity = MainScreen.start().get();
        return this;
    }

    /**
     * Finds the snackbar's text view inside the coordinator and fails the test if no snackbar is
     * showing.
     */
    private String snackbarText() {
        View coordinator = activity.findViewById(R.id.main_coordinator);
        TextView text = coordinator.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull("no snackbar", text);
        return text.getText().toString();
    }

    /**
     * Gathers the companion package names from AppUtil under short names for the test.
     */
    private interface AppUtilNames {
        String FOLLOW = com.velvitia.face.morph.util.AppUtil.followPackage;
        String SURGERY = com.velvitia.face.morph.util.AppUtil.surgeryPackage;
    }
}
