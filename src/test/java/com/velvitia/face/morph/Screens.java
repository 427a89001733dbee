/*
 * Draws an activity's decor view into a bitmap of the view's current size and writes it as a PNG.
 * The path is relative to the working directory, and the file is returned so its location can be
 * printed.
 */
package com.velvitia.face.morph;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a PNG of an activity's window to target/screens/NAME.png, to look at a screen. */
final class Screens {
    private Screens() {
    }

    static File save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the width or height is 0, so the window must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // The folder is created on first use; if it already exists, mkdirs returns false, which is
        // ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
