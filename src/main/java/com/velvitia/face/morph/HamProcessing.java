/*
 * Wraps the native landmark detector and the cascade data files it uses. isDataFileInLocalDir
 * resolves the three cascade files in the app's private "mdata" directory and reports whether all
 * of them exist. copyDataFiles copies raw resources into those File fields, which only
 * isDataFileInLocalDir sets, so it must run first. getLandmarks passes the bitmap straight to
 * native code.
 */
package com.velvitia.face.morph;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HamProcessing {
//Jni==========================================
	private static native int[] nativeGetLandmarks(Bitmap bmp);
	private File dataDir = null;
	private File f_frontalface = null;
	private File f_lefteye = null;
	private File f_righteye = null;
	private File f_testface = null;
	private void putDataFileInLocalDir(Context context, int resId, File to){
        // Copies in 4096-byte chunks, and try-with-resources closes both streams; an IOException
        // is printed and not rethrown, so the caller is not told of a failed copy.
        try (InputStream in_s = context.getResources().openRawResource(resId);
             FileOutputStream out = new FileOutputStream(to)) {
            byte[] buff = new byte[4096];
            int read = 0;
            while((read = in_s.read(buff)) != -1){
            	out.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
	}
	
	public void copyDataFiles(Context context){
		putDataFileInLocalDir(context, R.raw.haarcascade_frontalface_alt2, f_frontalface);
		putDataFileInLocalDir(context, R.raw.haarcascade_mcs_lefteye, f_lefteye);
		putDataFileInLocalDir(context, R.raw.haarcascade_mcs_righteye, f_righteye);
	}
	public int[] getLandmarks(Bitmap bmp){
		return nativeGetLandmarks(bmp);
	}
	
	public boolean isDataFileInLocalDir(Context context){
		try {
			boolean ret = false;
			dataDir = context.getDir("mdata", Context.MODE_PRIVATE);
			f_frontalface = new File(dataDir, "haarcascade_frontalface_alt2.xml");
			f_lefteye = new File(dataDir, "haarcascade_mcs_lefteye.xml");
			f_righteye = new File(dataDir, "haarcascade_mcs_righteye.xml");
			// True only when all three files exist; any exception while resolving the directory
			// also yields false.
			if(f_frontalface.exists() && f_lefteye.exists() && f_righteye.exists()) ret = true;
			return ret;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
