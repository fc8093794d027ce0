/*
 * Drives the editor screen under Robolectric. Each test opens EditorActivity on a 200×150 grey
 * JPEG, presses its buttons and feeds it the results of the activities it starts. It then checks
 * the saved picture's pixels, the flipper's panel, toasts and the change flag. Saved pictures are
 * read back through TestMediaProvider.lastPath(). The helpers convert between photo and view
 * coordinates using values that setUp computes.
 */
package com.ixvotix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixvotix.utils.TypefaceTools;
import com.ixvotix.views.MyPhotoEditor;
import com.photohunter.PhotoBoothForGraduationParty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMediaProvider.Scanner.class)
public class EditorActivityTest {
	static final int WIDTH = 200;
	static final int HEIGHT = 150;
	static final int PHOTO_COLOR = Color.GRAY;
	/**
	 * The colour of the sticker imagePack/one/red.png.
	 */
	static final int RED = 0xFFE53935;

	private EditorActivity editor;
	private MyPhotoEditor photoEditor;
	private ViewFlipper flipper;
	private float centreX;
	private float centreY;
	/**
	 * View pixels per photo pixel, the scale that fits the whole photo in the view. For example, a
	 * 400×400 view gives min(400/200, 400/150) = 2.
	 */
	private float photoToView;

	@Before
	public void setUp() throws IOException {
		// Marked mounted so the editor can write its pictures to shared storage; the failed-save
		// test checks the app's folder under Pictures there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestMediaProvider.setUp();
		File photoFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap photo = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO_COLOR);
		try (OutputStream out = new FileOutputStream(photoFile)) {
			// Quality 100 keeps the JPEG close to plain grey, so near() holds everywhere outside
			// the layers.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		editor = open(photoFile.getPath());
		photoEditor = editor.findViewById(R.id.photo_editor);
		flipper = editor.findViewById(R.id.editor_viewflipper);
		centreX = photoEditor.getWidth() / 2f;
		centreY = photoEditor.getHeight() / 2f;
		photoToView = Math.min(photoEditor.getWidth() / (float) WIDTH, photoEditor.getHeight() / (float) HEIGHT);
	}

	private static EditorActivity open(String imagePath) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
				.putExtra(MainActivity.IMAGE_PATH_KEY, imagePath);
		return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
	}

	/**
	 * Colours match when the summed red, green and blue differences are under 40, which tolerates
	 * JPEG and filtering noise; alpha is ignored. For example, (150,140,130) against (136,136,136)
	 * differs by 14+4+6 = 24 and matches.
	 */
	private static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
				+ Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
	}

	/**
	 * Presses the pack panel's first button and answers the grid activity it starts with the red
	 * sticker, which the editor then places centred on the photo.
	 */
	private void addRedSticker() {
		click(R.id.editor_button_add_image);
		((ViewGroup) editor.findViewById(R.id.add_image_layout)).getChildAt(0).performClick();
		Intent grid = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(grid, Activity.RESULT_OK,
				new Intent(grid).putExtra(GridActivity.IMAGE_PATH_KEY, "imagePack/one/red.png"));
	}

	private Bitmap save() {
		click(R.id.editor_button_save);
		return BitmapFactory.decodeFile(TestMediaProvider.lastPath());
	}

	/**
	 * A one-finger drag from the view's centre. photoDx is in photo pixels and is scaled to view
	 * pixels, so the editor, which maps touches back into photo coordinates, moves the touched
	 * layer by photoDx; with photoToView 2, -60 becomes 120 view pixels left.
	 */
	private void dragFromCentre(float photoDx) {
		photoEditor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centreX, centreY, 0));
		float toX = centreX + photoDx * photoToView;
		photoEditor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, centreY, 0));
		photoEditor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, centreY, 0));
	}

	@Test
	public void opensOnThePhotoFittedOrClosesWithoutOne() {
		Bitmap screen = Bitmap.createBitmap(photoEditor.getWidth(), photoEditor.getHeight(), Bitmap.Config.ARGB_8888);
		photoEditor.draw(new Canvas(screen));
		// The top edge of the fitted photo, half its scaled height above the centre, so the next
		// two checks read just inside it (grey) and just above it (transparent).
		float photoTop = centreY - HEIGHT * photoToView / 2;
		assertTrue(near(screen.getPixel(1, (int) photoTop + 2), PHOTO_COLOR));
		assertEquals(0, screen.getPixel((int) centreX, (int) photoTop - 2));
		assertFalse(photoEditor.isChanged());

		EditorActivity noPhoto = open(null);
		assertEquals(noPhoto.getString(R.string.something_went_wrong_sorry_message), ShadowToast.getTextOfLatestToast());
		assertTrue(noPhoto.isFinishing());
	}

	@Test
	public void textIsPlacedAndKeptOnConfirmOrDroppedOnBack() {
		click(R.id.editor_button_add_text);
		Intent addTextIntent = shadowOf(editor).getNextStartedActivity();
		AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class, addTextIntent).setup().get();
		EditText editText = addText.findViewById(R.id.add_text_edittext);
		assertEquals(TypefaceTools.TYPEFACE, editText.getTypeface());
		// An empty text is refused with a toast, and the entry screen stays open.
		addText.findViewById(R.id.add_text_button).performClick();
		assertEquals(addText.getString(R.string.text_can_t_be_empty_message), ShadowToast.getTextOfLatestToast());
		assertFalse(addText.isFinishing());
		editText.setText("Party!");
		addText.findViewById(R.id.add_text_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
		Intent text = shadowOf(addText).getResultIntent();

		// Panel 1 of the flipper shows while a layer is being placed. Back drops the layer, so the
		// saved picture keeps a plain grey middle row.
		shadowOf(editor).receiveResult(addTextIntent, Activity.RESULT_OK, text);
		assertEquals(1, flipper.getDisplayedChild());
		editor.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(centreRowChanged(save()));

		// The same text again, this time confirmed: the change flag is set and the layer, centred
		// vertically, crosses row 75 of the saved picture.
		click(R.id.editor_button_add_text);
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, text);
		click(R.id.editor_button_confirm);
		assertTrue(photoEditor.isChanged());
		assertTrue(centreRowChanged(save()));
	}

	/**
	 * True when any pixel of the middle row, y = 75, is not near the photo's grey.
	 */
	private static boolean centreRowChanged(Bitmap picture) {
		for (int x = 0; x < WIDTH; x++) {
			if (!near(picture.getPixel(x, HEIGHT / 2), PHOTO_COLOR)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void savedPictureHasThePhotosSizeAndItsKeptLayers() {
		addRedSticker();
		click(R.id.editor_button_confirm);
		assertTrue(photoEditor.isChanged());
		Bitmap saved = save();
		String name = new File(TestMediaProvider.lastPath()).getName();
		assertEquals(editor.getString(R.string.image_was_saved_message, editor.getString(R.string.app_name) + "/" + name),
				ShadowToast.getTextOfLatestToast());
		// The 200-pixel photo loads without subsampling unless the screen's longer side is 100
		// pixels or less, so the saved picture keeps the photo's size.
		assertEquals(WIDTH, saved.getWidth());
		assertEquals(HEIGHT, saved.getHeight());
		assertTrue(near(saved.getPixel(WIDTH / 2, HEIGHT / 2), RED));
		// The sticker's longer side is half the photo's shorter side, 75 pixels, and it is
		// centred. It therefore starts no nearer the corner than x 62.5 and y 37.5, and pixel
		// (5,5) stays grey.
		assertTrue(near(saved.getPixel(5, 5), PHOTO_COLOR));
		assertFalse(photoEditor.isChanged());
	}

	@Test
	public void failedSaveShowsTheErrorAndRemovesTheFile() throws IOException {
		// A text file is opened as the photo, so it can't be decoded. Saving must show the error
		// toast and leave no file in the app's Pictures folder.
		File notAPhoto = File.createTempFile("notes", ".txt");
		editor = open(notAPhoto.getPath());
		click(R.id.editor_button_save);
		assertEquals(editor.getString(R.string.something_went_wrong_sorry_message), ShadowToast.getTextOfLatestToast());
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				editor.getString(R.string.app_name));
		assertEquals(0, folder.list().length);
	}

	@Test
	public void cancelOrBackAfterMovePutsTheLayersBackAndConfirmKeepsTheMove() {
		addRedSticker();
		click(R.id.editor_button_confirm);
		// Saving first clears the change flag, so the later checks show that neither cancel nor
		// back sets it.
		save();
		click(R.id.editor_button_move);
		assertEquals(1, flipper.getDisplayedChild());
		dragFromCentre(-60);
		click(R.id.editor_button_cancel);
		click(R.id.editor_button_move);
		dragFromCentre(-60);
		// In move mode, back undoes the drag as cancel does and doesn't close the editor; the
		// sticker is still at the centre.
		editor.onBackPressed();
		assertFalse(editor.isFinishing());
		assertFalse(photoEditor.isChanged());
		assertTrue(near(save().getPixel(WIDTH / 2, HEIGHT / 2), RED));

		click(R.id.editor_button_move);
		dragFromCentre(-60);
		click(R.id.editor_button_confirm);
		assertTrue(photoEditor.isChanged());
		Bitmap moved = save();
		// The sticker's centre is now at x 40 and its half-width is at most 37.5, so the photo's
		// centre is grey and x 40 is red.
		assertTrue(near(moved.getPixel(WIDTH / 2, HEIGHT / 2), PHOTO_COLOR));
		assertTrue(near(moved.getPixel(WIDTH / 2 - 60, HEIGHT / 2), RED));

		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void shareSavesOnlyWhenChangedOrTheSavedPictureIsGone() {
		// The first share saves. A second share without changes reuses the same URI and writes
		// nothing new, leaving one recorded path.
		click(R.id.editor_button_share);
		Uri first = sharedUri();
		click(R.id.editor_button_share);
		assertEquals(first, sharedUri());
		assertEquals(1, TestMediaProvider.paths.size());

		// Deleting the saved file forces a new save, and so does a confirmed sticker, making three
		// saves in all.
		new File(TestMediaProvider.lastPath()).delete();
		click(R.id.editor_button_share);
		Uri second = sharedUri();
		assertNotEquals(first, second);
		addRedSticker();
		click(R.id.editor_button_confirm);
		click(R.id.editor_button_share);
		assertNotEquals(second, sharedUri());
		assertEquals(3, TestMediaProvider.paths.size());
	}

	private Uri sharedUri() {
		// Takes the next started activity, which must be a chooser with the share title wrapping
		// an image/jpeg ACTION_SEND, and returns its stream URI.
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(editor.getString(R.string.what_to_use_for_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void packButtonOpensItsGridAndTheChosenPictureIsPlaced() {
		click(R.id.editor_button_add_image);
		// Panel 2 holds one button per pack, two here; back returns to the main panel.
		assertEquals(2, flipper.getDisplayedChild());
		ViewGroup packs = editor.findViewById(R.id.add_image_layout);
		assertEquals(2, packs.getChildCount());
		editor.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());

		click(R.id.editor_button_add_image);
		packs.getChildAt(1).performClick();
		Intent gridIntent = shadowOf(editor).getNextStartedActivity();
		// The second button passes the grid the icon folder imagePackIcons/two.
		assertEquals("imagePackIcons" + File.separator + "two", gridIntent.getStringExtra(EditorActivity.PACK_FOLDER_KEY));

		GridActivity grid = Robolectric.buildActivity(GridActivity.class, gridIntent).setup().get();
		GridView gridView = grid.findViewById(R.id.grid_images_view);
		assertEquals(2, gridView.getAdapter().getCount());
		// The grid's adapter lists that folder's two icons and decodes one of them into an
		// ImageView.
		assertNotNull(((ImageView) gridView.getAdapter().getView(0, null, gridView)).getDrawable());
		gridView.performItemClick(null, 1, 1);
		assertTrue(grid.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		Intent chosen = shadowOf(grid).getResultIntent();
		String picture = chosen.getStringExtra(GridActivity.IMAGE_PATH_KEY);
		// Picking position 1 finishes the grid with the picture's path under imagePack rather than
		// under the icon folder.
		assertEquals("imagePack/two/yellow.png", picture);

		shadowOf(editor).receiveResult(gridIntent, Activity.RESULT_OK, chosen);
		assertEquals(1, flipper.getDisplayedChild());
		click(R.id.editor_button_confirm);
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(photoEditor.isChanged());
	}

	@Test
	public void onePackOpensItsGridAtOnce() {
		// With a single pack, the panel is skipped and the grid opens at once. The folder asserted
		// is imagePackIcons/one, not one built from the entry "single".
		editor.imagePacks = new String[]{"single"};
		click(R.id.editor_button_add_image);
		assertEquals(0, flipper.getDisplayedChild());
		Intent gridIntent = shadowOf(editor).getNextStartedActivity();
		assertEquals(GridActivity.class.getName(), gridIntent.getComponent().getClassName());
		assertEquals("imagePackIcons" + File.separator + "one", gridIntent.getStringExtra(EditorActivity.PACK_FOLDER_KEY));
	}

	@Test
	public void gridWithoutPackFolderCloses() {
		Intent intent = new Intent().putExtra(EditorActivity.PACK_FOLDER_KEY, (String) null);
		GridActivity grid = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
		assertEquals(grid.getString(R.string.something_went_wrong_sorry_message), ShadowToast.getTextOfLatestToast());
		assertTrue(grid.isFinishing());
	}
}
