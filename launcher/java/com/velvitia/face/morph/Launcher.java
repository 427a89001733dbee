/*
 * Runs the app once with no device under Robolectric. It grants the image permission, then builds
 * MainActivity through create, start and resume. It steps the main looper's virtual clock until
 * the splash view stops being visible. It then walks the visible view tree for its texts and draws
 * the whole window into a bitmap that it saves as a PNG.
 */
package com.velvitia.face.morph;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README: bash start.sh): starts the launcher activity under
 * Robolectric, lets its main looper run until the splash is gone, prints the texts on screen and
 * writes a PNG of the window to app/target/start.png. Run through Maven's test runner so the
 * build's class path and native library path apply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        // The user answers the media permission prompt with "allow".
        Application app = RuntimeEnvironment.getApplication();
        // The grant comes before the activity is built, so the permission check in its startup
        // already finds the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.main_lin_splash);
        // There are at most 200 rounds of 100 ms of looper time, which is up to 20 seconds of
        // virtual time. The splash's visibility is checked before each round.
        for (int i = 0; i < 200 && splash.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves the main looper's clock. The short real-time pause lets work on
            // other threads progress and post its results back between the steps.
            Thread.sleep(20);
        }
        // One more second of looper time after the splash has gone, so that tasks queued by its
        // hiding have run before the texts are read and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        System.out.println("--- texts on screen ---");
        printTexts(root);
        // The window is laid out under the configured qualifiers at xhdpi, density 2. For example,
        // 360dp of width becomes 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path can be set with -Dstart.png. The default is relative to the working directory
        // of the run.
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screen written to " + png + " ---");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
