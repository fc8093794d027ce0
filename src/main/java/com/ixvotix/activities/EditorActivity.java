/*
 * Shows MyPhotoEditor for the image path that MainActivity passes in, and drives it through a
 * ViewFlipper of button panels: a main panel, a confirm/cancel panel while a new layer is pending,
 * and a panel of image-pack buttons. Text and picture layers come from AddTextActivity and
 * GridActivity, started for a result; onActivityResult adds the layer and switches to the
 * confirm/cancel panel. Save and share write the edited image as JPEG to external storage and
 * register it with the media scanner. Share reuses the last scanned content URI when nothing has
 * changed and that file still exists. Lifecycle callbacks are forwarded to Wrapper.
 */
package com.ixvotix.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.am.wrapper.Wrapper;
import com.ixvotix.utils.ExtStorage;
import com.ixvotix.utils.GalleryUtil;
import com.ixvotix.utils.PublishTools;
import com.ixvotix.views.MyPhotoEditor;
import com.photohunter.PhotoBoothForGraduationParty.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class EditorActivity extends Activity implements OnClickListener{

	/**
	 * These three values are child indices for setDisplayedChild and getDisplayedChild, so they
	 * follow the order of the flipper's children.
	 */
	private static final int BUTTONS_MAIN_VIEW_ID = 0;
	private static final int BUTTONS_CONFIRM_CANCEL_ID = 1;
	private static final int BUTTONS_ADD_IMAGE_ID = 2;
	/**
	 * The request codes (text 1, asset image 0) must stay distinct, because onActivityResult
	 * switches on them.
	 */
	private static final int ADD_TEXT_REQUEST_CODE = 1;
	private static final int SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE = 0;
	private static final String TAG = EditorActivity.class.getSimpleName();
	private static final String BUTTONS_PRESSED_SUFFIX = "_press";
	/**
	 * This field is not final: addButtons may rewrite it from "imagePackIcons" to "imagePack".
	 * Because it is static, the rewrite persists for later instances in the same process.
	 */
	private static String IMAGE_PACKS_DIR = "imagePackIcons";
	/**
	 * When there is exactly one pack, onClick opens "<packs dir>/one" directly instead of showing
	 * the pack panel.
	 */
	private static final String SOLO_CAT_NAME = "one";
	static final String PACK_FOLDER_KEY = EditorActivity.class.getName() + ".packFolderKey";
	/**
	 * One format serves both for writing files and for the share MIME type, "image/jpeg".
	 */
	private static final Bitmap.CompressFormat formatToSave = Bitmap.CompressFormat.JPEG;

	private MyPhotoEditor myPhotoEditor;
	private ViewFlipper viewflipper;
	/**
	 * This is set only from media-scanner callbacks, so it stays null until the first scan after a
	 * save or share completes.
	 */
	private Uri lastSavedImageMediaUri = null; 
	/**
	 * Asset subfolder names filled by addButtons; onClick uses their count to decide whether the
	 * pack panel is shown.
	 */
	String[] imagePacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_editor);
		PublishTools.setupAdHolder(this);

		myPhotoEditor = findViewById(R.id.photo_editor);
		String imagePath = getIntent().getStringExtra(MainActivity.IMAGE_PATH_KEY);
		// Without a path the activity finishes, and the rest of the setup, including
		// Wrapper.onCreate, is skipped.
		if (imagePath == null) {
			Toast.makeText(this, R.string.something_went_wrong_sorry_message, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			myPhotoEditor.setImagePath(imagePath);
			
			viewflipper = findViewById(R.id.editor_viewflipper);
			Animation slideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
			viewflipper.setInAnimation(slideInLeft);
			Animation slideOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
			viewflipper.setOutAnimation(slideOutRight);

			findViewById(R.id.editor_button_add_image).setOnClickListener(this);
			findViewById(R.id.editor_button_add_text).setOnClickListener(this);
			findViewById(R.id.editor_button_cancel).setOnClickListener(this);
			findViewById(R.id.editor_button_confirm).setOnClickListener(this);
			findViewById(R.id.editor_button_move).setOnClickListener(this);
			findViewById(R.id.editor_button_save).setOnClickListener(this);
			findViewById(R.id.editor_button_share).setOnClickListener(this);
			// Runs after the static button listeners are set, and fills the pack panel from
			// assets.
			addButtons();
			Wrapper.getInstance(this).onCreate(this, savedInstanceState);
		}		
	}

	// adds buttons-categories to choose images 
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addButtons() {
		LinearLayout addImageButtonsLayout = findViewById(R.id.add_image_layout); 
		Resources resources = getResources();
		try {
			// The icon folder is tried first. If it lists nothing, the name loses its "Icons"
			// suffix and the plain folder is listed instead.
			imagePacks = getAssets().list(IMAGE_PACKS_DIR);
			if (imagePacks.length == 0) {
				IMAGE_PACKS_DIR = IMAGE_PACKS_DIR.replaceFirst("Icons", "");
				Log.d("ICONS", "no icon pack! search in " + IMAGE_PACKS_DIR);
				imagePacks = getAssets().list(IMAGE_PACKS_DIR);
			} else {
				Log.d("ICONS", "icon pack found! search in " + IMAGE_PACKS_DIR);
			}
			// Each pack button is a square whose side is the editor_btn_side dimension in pixels,
			// truncated to an int.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int)(getResources().getDimension(R.dimen.editor_btn_side)),
					(int)(getResources().getDimension(R.dimen.editor_btn_side)));
			for (int i = 0; i < imagePacks.length; i++) {
				final String packName = imagePacks[i];
				// The pressed state is added before the wildcard. A StateListDrawable uses the
				// first matching entry, and WILD_CARD matches every state, so the reverse order
				// would hide the pressed look.
				StateListDrawable  buttonDrawable = new StateListDrawable();
				// For a pack "X", the drawables "X_press" and "X" are looked up by name;
				// getIdentifier returns 0 when one does not exist.
				int drawablePressedID = resources.getIdentifier(packName + BUTTONS_PRESSED_SUFFIX, "drawable", getPackageName());
				if (drawablePressedID != 0) {
					Drawable drawablePressed = resources.getDrawable(drawablePressedID);
					buttonDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
				} else {
					Log.d(TAG, packName + BUTTONS_PRESSED_SUFFIX + " drawable not found");
				}
				int drawableNormalID = resources.getIdentifier(packName, "drawable", getPackageName());
				// A pack without a normal drawable gets no button at all; a missing pressed
				// drawable only loses the press feedback.
				if (drawableNormalID == 0) {
					Log.d(TAG, packName + " drawable not found"); 
				} else {
					Drawable drawableNormal = resources.getDrawable(drawableNormalID);
					buttonDrawable.addState(StateSet.WILD_CARD, drawableNormal);
					Button addImageButton = new Button(this);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						addImageButton.setBackground(buttonDrawable);
					} else {
						addImageButton.setBackgroundDrawable(buttonDrawable);
					}
					addImageButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(EditorActivity.this, GridActivity.class);
							intent.putExtra(PACK_FOLDER_KEY, 
									IMAGE_PACKS_DIR + File.separator + packName);
							Log.d("IMGS", "PACK_FOLDER_KEY=" + PACK_FOLDER_KEY + 
									" IMAGE_PACKS_DIR=" + File.separator + packName + 
									" SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE=" + SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE);
							startActivityForResult(intent, SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE);
						}
					});
					addImageButtonsLayout.addView(addImageButton, layoutParams);
				}
			}
		} catch (IOException e) {
			// If listing the assets fails, no further buttons are added and the panel keeps
			// whatever it already holds.
			e.printStackTrace();
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// Wrapper is notified on every back press, even when the press only changes panels. Back
		// on the main panel closes the activity, on the confirm panel it cancels the pending
		// layer, and on the pack panel it returns to the main panel.
		Wrapper.getInstance(this).onBackPressed(this);
		switch (viewflipper.getDisplayedChild()) {
		case BUTTONS_MAIN_VIEW_ID:
			super.onBackPressed();
			break;
		case BUTTONS_CONFIRM_CANCEL_ID:
			cancelButtonAction();
			break;
		case BUTTONS_ADD_IMAGE_ID:
			viewflipper.setDisplayedChild(BUTTONS_MAIN_VIEW_ID);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editor_button_move:
			// The panel is switched before the editor enters move mode, so confirm and cancel are
			// showing while the user moves the layer.
			viewflipper.setDisplayedChild(BUTTONS_CONFIRM_CANCEL_ID);
			myPhotoEditor.move();
			break;
		case R.id.editor_button_add_image:
			// With exactly one pack the grid opens directly; with any other count, zero included,
			// the pack panel is shown.
			if (imagePacks.length == 1) {
				Intent intent = new Intent(EditorActivity.this, GridActivity.class);
				intent.putExtra(PACK_FOLDER_KEY, 
						IMAGE_PACKS_DIR + File.separator + SOLO_CAT_NAME);
				startActivityForResult(intent, SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE);
			} else {
				viewflipper.setDisplayedChild(BUTTONS_ADD_IMAGE_ID);
			}
			break;		
		case R.id.editor_button_add_text:
			Intent intent = new Intent(this, AddTextActivity.class);
			startActivityForResult(intent, ADD_TEXT_REQUEST_CODE);
			break;
		case R.id.editor_button_share:
			shareImage();
			break;
		case R.id.editor_button_save:
			saveImage();
			break;
		case R.id.editor_button_confirm:
			viewflipper.setDisplayedChild(BUTTONS_MAIN_VIEW_ID);
			myPhotoEditor.confirm();
			break;
		case R.id.editor_button_cancel:
			cancelButtonAction();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared by the Cancel button and by Back on the confirm panel, so both discard the pending
	 * edit the same way.
	 */
	private void cancelButtonAction() {
		viewflipper.setDisplayedChild(BUTTONS_MAIN_VIEW_ID);
		myPhotoEditor.cancel();
	}

	// when click "save" button
	private void saveImage() {
		// Any exception here, including failure to create the output file, ends in the "no file
		// created" toast.
		try {
			File file = ExtStorage.getOutputPictureFile(getString(R.string.app_name), formatToSave);
			boolean saved = myPhotoEditor.saveImage(file, formatToSave);
			if (saved) {
				// The scan finishes later, so lastSavedImageMediaUri is updated only when the
				// callback fires.
				GalleryUtil.addPic(this, file, new OnScanCompletedListener() {                   
					@Override
					public void onScanCompleted(String path, Uri uri) { 
						lastSavedImageMediaUri = uri;
					}
				});
				Toast.makeText(this, getString(R.string.image_was_saved_message,
						file.getParentFile().getName() + File.separator + file.getName()), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.something_went_wrong_sorry_message,
						Toast.LENGTH_SHORT).show();
				// A failed save removes the file that getOutputPictureFile just created.
				file.delete();
			}
		} catch (Exception ex) {
			Toast.makeText(this, R.string.no_file_created_message, Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	// when click "share" button
	private void shareImage() {
		// The image is written again if it was edited since the last save, or if the stored URI no
		// longer resolves to a file; otherwise the stored URI is shared without writing.
		if (myPhotoEditor.isChanged() || 
				!GalleryUtil.isContentUriFileExists(getContentResolver(),
						lastSavedImageMediaUri)) { 
			try {
				File file = ExtStorage.getOutputPictureFile(getString(R.string.app_name), formatToSave);
				boolean saved = myPhotoEditor.saveImage(file, formatToSave);
				if (saved) {
					GalleryUtil.addPic(this, file, new OnScanCompletedListener() {                   
						@Override
						public void onScanCompleted(String path, Uri uri) {
							lastSavedImageMediaUri = uri;
							// Sharing starts only once the scan yields a content URI for the new
							// file.
							shareImage(uri);
						}
					});
				} else {
					Toast.makeText(this, R.string.something_went_wrong_sorry_message, 
							Toast.LENGTH_SHORT).show();
					file.delete();
				}
			} catch (Exception ex) {
				Toast.makeText(this, R.string.something_went_wrong_sorry_message, Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}			
		} else {
			shareImage(lastSavedImageMediaUri);
		}
	}

	/**
	 * A null extra means the child activity returned nothing usable. The user sees an error toast,
	 * and the caller skips adding a layer.
	 */
	private boolean isResultOk(String result) {
		if (result == null) {
			Toast.makeText(this, R.string.something_went_wrong_sorry_message, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// data is read only for RESULT_OK, where the children shown always attach their result
		// extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE:
				String assetPath = data.getStringExtra(GridActivity.IMAGE_PATH_KEY);
				if (isResultOk(assetPath)) {
					// Each accepted result leaves the editor waiting on the confirm/cancel panel.
					viewflipper.setDisplayedChild(BUTTONS_CONFIRM_CANCEL_ID);
					myPhotoEditor.addLayerFromAsset(assetPath);					
				}
				break;
			case ADD_TEXT_REQUEST_CODE:
				String text = data.getStringExtra(AddTextActivity.TEXT_KEY);
				if (isResultOk(text)) {
					viewflipper.setDisplayedChild(BUTTONS_CONFIRM_CANCEL_ID);
					myPhotoEditor.addTextLayer(text);					
				}
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// The log text mentions image capture, but this path handles both text and asset
			// requests.
			Log.d("activityResult", "User cancelled the image capture");
		} else {
			Log.d("activityResult", "Image capture failed");
		}
	}

	private void shareImage(Uri uri) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The enum name is lower-cased with Locale.US so that device locales with different casing
		// rules still yield "image/jpeg".
		shareIntent.setType("image/" + formatToSave.name().toLowerCase(Locale.US));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.what_to_use_for_share)));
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
		// As in the other activities, Wrapper hears about pause, stop and destroy before super
		// runs.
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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Wrapper.getInstance(this).onConfigurationChanged(this, newConfig);
	}
}
