/*
 * Drains the GL error queue after a call. glGetError returns one flag per call, so the loop
 * repeats until GL_NO_ERROR and logs each code in hex under the operation's name. It must run on
 * the thread whose GL context is current.
 */
package app.ads;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL error check after a GL call.
 */
public final class GlUtil {
    public static final GlUtil INSTANCE = new GlUtil();
    public static final String TAG = "GlUtil";

    private GlUtil() {
    }

    /**
     * Logs every pending GL error, naming the operation that preceded it.
     */
    public final void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
