/*
 * Drives PicSelectActivity through a whole gallery pick under Robolectric. The test answers each
 * activity the picker starts for a result: the gallery pick and the crop, then a real
 * FacePointActivity whose OK result is passed back. The checks then follow the photo from the
 * crop's temporary output to the file whose path the picker returns. Each
 * ShadowActivity.getNextStartedActivityForResult call takes the next recorded request, so the
 * order of the checks must follow the order in which the picker starts activities.
 */
package com.velvitia.face.morph;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import app.ads.FileUtil;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: gallery pick, crop, face points, and the face back to the caller from permanent storage. */
@RunWith(RobolectricTestRunner.class)
public class PicSelectActivityTest {

    @Test
    public void galleryPickCropFacePointsAndResult() throws Exception {
        // The image-read permission is granted up front, and the click below is then expected to
        // start the pick intent straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // setup() takes the activity through create, start and resume, so its views are ready for
        // clicks.
        PicSelectActivity picker = Robolectric.buildActivity(PicSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicSelectActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(picker);

        picker.findViewById(R.id.picsel_tv_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult returns the data to the picker under the request code it used, here the
        // picked content URI.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The crop activity is asked for a 480x640 crop of the picked photo; the test answers for it.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        // Only the height limit is checked; the 480 px width shows up later in the returned
        // result.
        assertEquals(640, crop.intent.getIntExtra("max_y", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the 480x640 photo to the output path named in the crop intent, as the
        // crop activity would.
        File cropped = FacePointActivityTest.makeFacePhoto(new File(output.getPath()), 480, 640);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        ShadowActivity.IntentForResult facePoint = shadow.getNextStartedActivityForResult();
        assertEquals(FacePointActivity.class.getName(), facePoint.intent.getComponent().getClassName());
        // The face-point screen is given the path of the cropped file, not the picked URI.
        assertEquals(cropped.getPath(), facePoint.intent.getStringExtra(FacePointActivity.EXTRA_PATH));
        FacePointActivity points = Robolectric.buildActivity(FacePointActivity.class, facePoint.intent).setup().get();
        points.findViewById(R.id.facepoint_btn_ok).performClick();
        // The result code and intent that the real FacePointActivity set on OK are passed to the
        // picker unchanged.
        shadow.receiveResult(facePoint.intent, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        File kept = new File(result.getStringExtra(FacePointActivity.EXTRA_IMAGE_PATH));
        // The returned file is a different file from the crop output, sits in the crop directory,
        // and the temporary crop file is gone afterwards.
        assertNotEquals(cropped, kept);
        assertEquals(FileUtil.getCropDirectory(picker), kept.getParentFile());
        assertTrue(kept.isFile());
        assertFalse(cropped.exists());
        // The point data comes back as one comma-separated string, checked here only by its count
        // of values.
        assertEquals(154, result.getStringExtra(FacePointActivity.EXTRA_DATA_ARRAY).split(",").length);
        assertEquals(480, result.getIntExtra(FacePointActivity.EXTRA_WIDTH, 0));
    }
}
