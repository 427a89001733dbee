/*
 * Lets the user review face landmark points on a photo and returns them to the caller. onCreate
 * takes the image path, and loadFaceImage decodes the image and forces it to 480x640, overwriting
 * the file when it resizes. It then runs landmark detection on a half-size copy and hands the
 * points to the face view, falling back to a fixed point set when detection finds nothing. The OK
 * button makes submitResult return the path, the points as a string and the bitmap size, while
 * cancel or any load error returns RESULT_CANCELED. The bitmap field is shared by these steps and
 * recycled in onDestroy.
 */
package com.velvitia.face.morph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import app.ads.ImageUtils;
import com.velvitia.face.morph.facepoint.FacePointImageView;
import com.velvitia.face.morph.util.AppConfig;
import face.landmark.FaceShape;

public class FacePointActivity extends BaseActivity implements View.OnClickListener {
	static {
		try {
			// A failure to load the native library is caught and printed, so the class still
			// initializes and the activity still opens.
			System.loadLibrary("velvitia_facemorph");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	public static final String EXTRA_PATH = "path";
	/**
	 * EXTRA_PATH and EXTRA_IMAGE_PATH are the same key, so the path a caller puts under
	 * EXTRA_IMAGE_PATH is the one onCreate reads, and the result intent reuses that key.
	 */
	public static final String EXTRA_IMAGE_PATH = "path";
	public static final String EXTRA_DATA_ARRAY = "data_array";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	
	String imagePath = null;
	FacePointImageView faceView = null;
	Bitmap bitmap = null;
	
	boolean busy = false;
	private void finishWithError(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void setBusy(boolean busy){
		this.busy = busy;
	}
	
	private void submitResult(){
		// A missing view or a recycled bitmap only shows a toast, and the screen stays open so the
		// user can still cancel.
		if(faceView==null || bitmap==null || bitmap.isRecycled()){
			Toast.makeText(this, "Error : Imageview not found", Toast.LENGTH_SHORT).show();
			return;
		}
		faceView.fitFaceInfoToImage();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
		intent.putExtra(EXTRA_DATA_ARRAY, faceView.adjustedFaceInfo.pointsToString());
		intent.putExtra(EXTRA_WIDTH, bitmap.getWidth());
		intent.putExtra(EXTRA_HEIGHT, bitmap.getHeight());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void loadFaceImage(){
		findViewById(R.id.facepoint_btn_cancel).setOnClickListener(this);
		findViewById(R.id.facepoint_btn_ok).setOnClickListener(this);
		
		FaceShape faceInfo = new FaceShape();
		faceView = findViewById(R.id.facepoint_iv);
		bitmap = BitmapFactory.decodeFile(imagePath);
		if(bitmap==null){
			finishWithError("Error : could not load image");
			return;
		}
		
		// Every image is brought to 480x640 so that the landmark coordinates and the image size
		// set below line up. The resized version is written back over the original file at JPEG
		// quality 90, so the file the caller receives matches what was shown.
		if(bitmap.getWidth()!=480||bitmap.getHeight()!=640){
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 480, 640, true); 
			// The old bitmap is recycled only when a distinct scaled bitmap came back, so the
			// bitmap still in use is never recycled.
			if(scaledBitmap!=bitmap){
				bitmap.recycle();
				bitmap = scaledBitmap;
				
				ImageUtils.INSTANCE.saveJpeg(bitmap, imagePath, 90);
			}
		}
		
		faceView.setImageBitmap(bitmap);
		
		AppConfig.init();
		// Detection runs on a 240x320 copy, half of each side; the copy is recycled right after
		// use.
		Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 240, 320, false);
		int[]landmarks = null;
		if(smallBitmap!=null){
			landmarks = AppConfig.faceProcessing.getLandmarks(smallBitmap);
			smallBitmap.recycle();
		}
		
		// A null or empty array, or a negative first value, counts as no face found and selects
		// the default set.
		if(landmarks!=null&&landmarks.length!=0&&landmarks[0]>=0){
			faceInfo.setPointsFromInts(landmarks);
			// Detection ran at half size, so doubling maps each point back; for example (100,150)
			// on the small image becomes (200,300) on the 480x640 image.
			faceInfo.scalePoints(2.0f, 2.0f);
			faceInfo.setImageSize(480, 640);
		}else {
			// default landmark set used when no face was detected
			String asString = "112,312,113,358,119,402,132,452,161,493,202,521,240,527,281,520,325,490,354,443,366,400,373,361,375,316,294,196,234,182,176,191,195,275,166,272,140,290,167,288,193,290,221,292,267,296,294,280,324,279,348,298,322,294,296,295,302,299,184,294,207,315,195,305,184,301,172,304,161,312,172,320,183,322,195,320,183,310,302,315,279,319,291,310,304,305,315,309,326,318,315,324,303,328,292,325,262,359,243,358,224,357,221,395,242,383,262,396,283,391,271,403,242,408,213,401,202,389,195,446,213,435,230,431,241,433,253,432,269,437,286,451,261,447,241,445,221,445,221,445,240,448,260,447,273,461,258,465,240,465,223,463,208,457";
			faceInfo.parsePoints(asString, 0,0);
			faceInfo.setImageSize(480, 640);
		}
		Log.d(TAG, "landmarks : "+faceInfo.pointsToString());
		faceView.setFaceInfo(faceInfo);
		
	}


	@Override
	public void onClick(View v) {
		// Clicks on either button are ignored while busy is set.
		if(busy){
			return ;
		}
		
		switch (v.getId()) {
			case R.id.facepoint_btn_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
				
			case R.id.facepoint_btn_ok:
				submitResult();
				break;
				
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_facepoint);

		imagePath = null;
		Intent intent = getIntent();
		if(intent!=null){
			imagePath = intent.getStringExtra(EXTRA_PATH);
		}
		
		// Without a path there is nothing to load, so the screen closes with a toast and
		// RESULT_CANCELED.
		if(imagePath == null){
			finishWithError("Error : path");
			return;
		}
		
		loadFaceImage();
	}
	@Override
	protected void onDestroy() {
		if(faceView!=null){
			// The view drops the bitmap before it is recycled, so it is never left holding a
			// recycled bitmap.
			faceView.setImageBitmap(null);
		}
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
	@Override
	public void onPermissionGranted(int requestCode) {
		
	}
	@Override
	public void onPermissionDenied(int requestCode) {
		
	}

}
