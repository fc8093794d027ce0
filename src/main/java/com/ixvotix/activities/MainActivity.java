/*
 * Start screen that obtains a photo, either from a camera app writing to a new file in external
 * storage or by picking an image from the gallery, and opens EditorActivity with that image's file
 * path. The path is kept in mImagePath between launching the external app and receiving its
 * result, and it is saved in instance state so it survives the activity being recreated meanwhile.
 * After a successful capture the file is registered with the gallery; after a cancelled or failed
 * capture the reserved file is deleted. Lifecycle callbacks are forwarded to Wrapper.
 */
package com.ixvotix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.am.wrapper.Wrapper;
import com.ixvotix.utils.ExtStorage;
import com.ixvotix.utils.GalleryUtil;
import com.ixvotix.utils.PublishTools;
import com.photohunter.PhotoBoothForGraduationParty.R;

import java.io.File;

public class MainActivity extends Activity {
	/**
	 * One key serves both as the extra read by EditorActivity and as the instance-state key for
	 * mImagePath.
	 */
	static final String IMAGE_PATH_KEY = MainActivity.class.getPackage().getName() + ".imagePath";
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	private static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	/**
	 * The format is passed to ExtStorage when it creates the camera output file.
	 */
	private static final Bitmap.CompressFormat cameraFileFormat = Bitmap.CompressFormat.JPEG;

	/**
	 * For a capture, this holds the output path set before the camera starts; for a pick, the path
	 * resolved from the result.
	 */
	private String mImagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		PublishTools.setupAdHolder(this);
		// With no camera the take-photo button is hidden with INVISIBLE, so it still keeps its
		// space in the layout.
		int numberOfCameras = Camera.getNumberOfCameras();
		if (numberOfCameras == 0) {
			findViewById(R.id.main_button_take_photo).setVisibility(View.INVISIBLE);
		}
		Wrapper.getInstance(this).onCreate(this, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saving the pending path matters because the activity can be recreated while the camera
		// app is in front, and the result handler needs the path.
		savedInstanceState.putString(IMAGE_PATH_KEY, mImagePath);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mImagePath = savedInstanceState.getString(IMAGE_PATH_KEY);
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void takePhotoClick(View view) {
		dispatchTakePictureIntent();
	}

	public void selectPhotoClick(View view) {
		dispatchSelectPictureIntent();
	}

	protected void dispatchSelectPictureIntent() {
		// ACTION_PICK on the external images URI returns the chosen item's content URI in the
		// result data.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_IMAGE_ACTIVITY_REQUEST_CODE); 
	}

	protected void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, R.string.no_camera_app_message, Toast.LENGTH_SHORT).show();
		} else {			
			try {
				// The output file is created before launch and its path stored first, so the
				// camera writes the full image to a location this activity already knows.
				Uri uri = Uri.fromFile(ExtStorage.getOutputPictureFile(getString(R.string.app_name), 
						cameraFileFormat));
				mImagePath = uri.getPath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			} catch (Exception e) {
				Toast.makeText(this, R.string.no_file_created_message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {			
			// Both checks run in turn, but the request codes differ, so at most one of them
			// applies.
			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
				// A captured photo is registered with the gallery before the editor opens.
				GalleryUtil.addPic(this, mImagePath);
			} if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
				// A picked image arrives as a content URI and is resolved to a file path, because
				// the editor receives a path.
				mImagePath = GalleryUtil.getPathFromImageMedia(getContentResolver(), data);
			}
			Intent editorIntent =  new Intent(this, EditorActivity.class);
			editorIntent.putExtra(IMAGE_PATH_KEY, mImagePath);
			startActivity(editorIntent);
			Log.d("activityResult", mImagePath);
		} else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			File file = new File(mImagePath);
			boolean deleted = file.delete();
			Log.d("file", "deleted = " + deleted);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Wrapper.getInstance(this).onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Wrapper.getInstance(this).onResume(this);
	}

	@Override
	protected void onPause() {
		// Wrapper is notified before super when the activity pauses, stops or is destroyed, and
		// after super when it starts or resumes.
		Wrapper.getInstance(this).onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Wrapper.getInstance(this).onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Wrapper.getInstance(this).onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Wrapper.getInstance(this).onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Wrapper.getInstance(this).onConfigurationChanged(this, newConfig);
	}
}
