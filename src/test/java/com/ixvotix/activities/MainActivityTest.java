/*
 * Checks the start screen under Robolectric. The take-photo button appears only when a camera is
 * registered. A capture runs through an empty shared-storage file that is then scanned and opened
 * in the editor, or deleted when the capture is cancelled. A photo picked from the gallery reaches
 * the editor as a file path.
 */
package com.ixvotix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.photohunter.PhotoBoothForGraduationParty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void takePhotoButtonShowsOnlyWithACamera() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no camera info registered, the button is invisible, and the ad holder's height
		// equals the banner height.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_button_take_photo).getVisibility());
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.ad_banner_height),
				activity.findViewById(R.id.ad_holder).getHeight());

		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_button_take_photo).getVisibility());
	}

	@Test
	public void takenPhotoOpensInTheEditorAndACancelledOneIsDeleted() {
		// Storage must be mounted for the capture file to be made; the last step unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View takePhoto = activity.findViewById(R.id.main_button_take_photo);
		takePhoto.performClick();
		// No activity resolves the capture intent yet, so a toast is shown and nothing starts.
		assertEquals(activity.getString(R.string.no_camera_app_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "test.camera";
		camera.activityInfo.name = "test.camera.Capture";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		takePhoto.performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture's output URI points at a file that already exists before the camera writes
		// to it. The file sits in a folder named after the app and ends in .jpg.
		File photo = new File(capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		assertTrue(photo.exists());
		assertEquals(activity.getString(R.string.app_name), photo.getParentFile().getName());
		assertTrue(photo.getName().endsWith(".jpg"));

		// An OK result sends the file to the media scanner and opens the editor with its path.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(photo.getPath(), editor.getStringExtra(MainActivity.IMAGE_PATH_KEY));

		takePhoto.performClick();
		capture = shadowOf(activity).getNextStartedActivity();
		File cancelled = new File(capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		// The next capture gets a file of its own. Cancelling deletes only that file and opens
		// nothing.
		assertNotEquals(photo, cancelled);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertFalse(cancelled.exists());
		assertTrue(photo.exists());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With storage unmounted no file can be made, which is reported by its own toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		takePhoto.performClick();
		assertEquals(activity.getString(R.string.no_file_created_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pickedPhotoOpensInTheEditor() {
		TestMediaProvider.setUp();
		// The returned content URI is what the gallery pick hands back; the editor must receive
		// the path registered behind it.
		Uri picked = TestMediaProvider.add("/storage/DCIM/party.jpg");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.main_button_select_photo).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick targets the external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("/storage/DCIM/party.jpg", editor.getStringExtra(MainActivity.IMAGE_PATH_KEY));
	}
}
