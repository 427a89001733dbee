/*
 * Picks a face photo and returns it with landmark data to the caller. Each button first checks its
 * permission, then launches the camera or the gallery. The chosen image is cropped to 3:4 at most
 * 480x640 into cropPath and passed to FacePointActivity. On success the image is moved to a fresh
 * crop path and that activity's result becomes this one's. cropPath survives recreation through
 * the saved state, and the camera file path through preferences.
 */
package com.velvitia.face.morph;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.ads.DialogUtil;
import app.ads.FileUtil;
import app.ads.Prefs;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PicSelectActivity extends BaseActivity implements View.OnClickListener {
	
	static final int REQUEST_PICK_IMAGE = 0;
	static final int REQUEST_CAPTURE_IMAGE = 1;
	static final int REQUEST_FACE_POINT = 20;

	public static final int PERMISSION_CAMERA = 0x62;
	public static final int PERMISSION_GALLERY = 0x63;
	
	public static final String EXTRA_SEL_TYPE = "sel_type";
	public static final int SEL_TYPE_GALLERY = 0;
	public static final int SEL_TYPE_CAMERA = 1;
	
	Uri cameraUri = null;
	/**
	 * cameraUri is the plain file URI whose path is saved, and cameraFileUri is the content URI
	 * handed to the camera app.
	 */
	Uri cameraFileUri = null;
	String cropPath = null;
	

	private void finishWithError(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void openFacePoint(String path){
		Intent intent = new Intent(this, FacePointActivity.class);
		intent.putExtra(FacePointActivity.EXTRA_IMAGE_PATH, path);
		startActivityForResult(intent, REQUEST_FACE_POINT);
	}
	
	private void ensureCropPath(){
		if(cropPath == null){
			cropPath = FileUtil.INSTANCE.getCropImagePath(this);
		}
	}
	
    private File createImageFile(){
    	
    	// Photos go in a folder named after the package inside the public Pictures directory; null
    	// means the folder could not be created, which launchCamera reports as a storage error.
    	File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.getPackageName());
    	if(!f.exists()){
    		if(!f.mkdirs()) return null;
    	}
    	String timestamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN).format(new Date());
    	String imageNameString = "IMG_" + timestamp + ".jpg";
    	f = new File(f.getPath() + File.separator + imageNameString);
    	return f;
    }
	
    private void setupButtons(){
		
		findViewById(R.id.picsel_tv_camera).setOnClickListener(this);
		findViewById(R.id.picsel_tv_gallery).setOnClickListener(this);
	}
    
    private void launchCamera(){
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File file = createImageFile();
        if(file == null){
        	DialogUtil.showAlert(PicSelectActivity.this, R.string.app_name, R.string.um_error_camera_storage, android.R.string.ok);
        	return ;
        }
        cameraUri = Uri.fromFile(file);
        // The path is saved before the camera starts because onActivityResult reads it back from
        // preferences, not from the returned intent.
        new Prefs(getApplicationContext()).saveStringPref("cam_lastpath", cameraUri.getPath());
        // The camera app receives a content URI from the app's FileProvider, whose authority is
        // the package name plus ".provider".
        cameraFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", file); 
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        // Read and write access is granted to every app that can answer the capture intent, since
        // any of them may be the one that writes the file.
        for (ResolveInfo resolveInfo : this.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
        this.grantUriPermission(resolveInfo.activityInfo.packageName, cameraFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
    }
    
    private void launchGallery() {
        // Below API 19 the generic content picker is used, and newer versions pick directly from
        // external image media.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
        	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        	startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PICK_IMAGE) {
				startCrop(data.getData());
			} else if (requestCode == REQUEST_CAPTURE_IMAGE) {
				// The camera wrote to the EXTRA_OUTPUT file, so its path comes from preferences,
				// which still hold it if this activity was recreated in the meantime.
				String  saveFilePath = new Prefs(getApplicationContext()).getStringPref("cam_lastpath");
				
				if(saveFilePath == null || saveFilePath.length() == 0){
					Toast.makeText(PicSelectActivity.this, "Error(Get image error). Please select a different camera app.", Toast.LENGTH_SHORT).show();
				} else {
					cameraUri = Uri.fromFile(new File(saveFilePath));	
					startCrop(cameraUri);	
				}	
			} else if(requestCode == Crop.REQUEST_CROP){
				// result of the crop activity

				if(cropPath == null || cropPath.length() == 0){
					Toast.makeText(PicSelectActivity.this, "No image data.", Toast.LENGTH_SHORT).show();
				}else {
					Log.d(TAG, "onActivityResult : cropSavepath : " + cropPath);
					// Crop writes its output to the file at cropPath, so that path, not the
					// returned intent, is what goes on to FacePointActivity.
					openFacePoint(cropPath);
					
				}
			} else if(requestCode == REQUEST_FACE_POINT) {
				// 얼굴 포인트 결과 
				handleFacePointResult(data);
			}
		} else if(resultCode == RESULT_CANCELED){
			// Only a cancelled crop is reported; cancelling the camera, the gallery or the
			// face-point step returns silently.
			if(requestCode == Crop.REQUEST_CROP){
				Toast.makeText(PicSelectActivity.this, "Cancelled or Unsupported image format.", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.picsel_tv_camera:
				// When checkPermission returns false nothing is launched here, and
				// onPermissionGranted launches the matching step for the same request code.
				if (!checkPermission(PERMISSION_CAMERA))
					return;
				
				launchCamera();
				break;
				
			case R.id.picsel_tv_gallery:
				if (!checkPermission(PERMISSION_GALLERY))
					return;
				launchGallery();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picsel);
		
		// The saved path takes precedence over a new temp path, so a crop result that arrives
		// after recreation still finds its file.
		if(savedInstanceState != null){
			cropPath = savedInstanceState.getString("crop_path");
		}
		if(cropPath == null){
			cropPath = FileUtil.getTempCropImagePath(this);
		}
		if(cropPath == null){
			finishWithError("Can't find SD-Card path");
			return;
		}
		 
		setupButtons();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("crop_path", cropPath);
	}
	
	private void handleFacePointResult(Intent data){
		String saveFilePath = data.getStringExtra(FacePointActivity.EXTRA_IMAGE_PATH);
		String faceData = data.getStringExtra(FacePointActivity.EXTRA_DATA_ARRAY);
		int width = data.getIntExtra(FacePointActivity.EXTRA_WIDTH, 0);
		int height = data.getIntExtra(FacePointActivity.EXTRA_HEIGHT, 0);
		
		// Missing int extras default to 0, so an absent width or height fails this check just like
		// an empty path or point string.
		if(saveFilePath == null || saveFilePath.length()==0 || faceData == null || faceData.length()==0 
				|| width==0 || height==0){
			Toast.makeText(PicSelectActivity.this, "Error: data not found. please select photo again", Toast.LENGTH_SHORT).show();
		} else{
			String newPath = FileUtil.INSTANCE.getCropImagePath(PicSelectActivity.this);
			if(newPath==null){
				finishWithError("Cannot create image file. external storage need.");
				return;
			}
			// The image moves from the temporary crop file to a new crop path before the result is
			// returned, and the source is then also deleted explicitly.
			if(!FileUtil.INSTANCE.renameFile(saveFilePath, newPath)){
				finishWithError("Cannot move image file. external storage need.");
				return;
			}
			FileUtil.deleteFile(saveFilePath);
			
			// The caller gets FacePointActivity's own result intent with only the image path
			// replaced, so the points, width and height pass through unchanged.
			data.removeExtra(FacePointActivity.EXTRA_IMAGE_PATH);
			data.putExtra(FacePointActivity.EXTRA_IMAGE_PATH, newPath);
			setResult(RESULT_OK, data);
			finish();
		}				
	}
	
	private String getPathFromUri(Uri uri){
		// Looks up the file path column for a media URI; if that column is absent, the URI's own
		// path is returned, and otherwise the value from the first row.
		Cursor managedCursor = managedQuery(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		int column_index;

		try
		{
			column_index = managedCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		}
		catch(Exception e)
		{
			return uri.getPath();
		}
		managedCursor.moveToFirst();
		return managedCursor.getString(column_index);
	}
	
	@Override
	public void onPermissionDenied(int requestCode) {
		Log.d(BaseActivity.TAG, "onPermissionNotGranted");
		
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		Log.d(TAG, "PermissionGranted");
		if (requestCode == PERMISSION_CAMERA) {
			launchCamera();
		} else if(requestCode == PERMISSION_GALLERY){
			launchGallery();
		}
	}
	
	public void startCrop(Uri source) {
		ensureCropPath();
		Uri output = Uri.fromFile(new File(cropPath));
		
		Log.d(TAG, "startCropActivity : " + source.toString() + ", " + output.toString());
		// The crop is held to a 480:640 aspect and at most 480x640 pixels, the size
		// FacePointActivity expects, and its result comes back under Crop.REQUEST_CROP.
		new Crop(source).output(output).withAspect(480, 640).withMaxSize(480, 640).start(PicSelectActivity.this);
	}
}
