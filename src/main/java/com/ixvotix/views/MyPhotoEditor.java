package com.ixvotix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixvotix.utils.TypefaceTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo fitted to the view with layers (pictures and text) over it. A new layer is placed,
 * or after move() every layer is moved: one finger drags, two fingers pinch to scale; confirm()
 * keeps and cancel() undoes that.
 */
public class MyPhotoEditor extends View {
	private static final String TAG = MyPhotoEditor.class.getSimpleName();
	/**
	 * A new picture layer's longer side and the text size, as parts of the photo's shorter side.
	 */
	private static final float PICTURE_LAYER_PART = 0.5f;
	private static final float TEXT_SIZE_PART = 0.1f;
	private static final int SAVE_QUALITY = 95;

	private enum Mode { VIEW, PLACE, MOVE }

	private static class Layer {
		final Bitmap bitmap;
		/**
		 * Maps the layer's pixels onto the photo's.
		 */
		final Matrix matrix = new Matrix();
		/**
		 * Where the layer stood when move() began.
		 */
		final Matrix kept = new Matrix();

		Layer(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}

	private final List<Layer> layers = new ArrayList<Layer>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap photo;
	private Mode mode = Mode.VIEW;
	private Layer touchedLayer;
	/**
	 * The touching fingers (two at most) at the last event, in photo coordinates.
	 */
	private float[] lastPoints;
	private boolean moved = false;
	private boolean changed = false;

	public MyPhotoEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImagePath(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// A photo at least twice the screen's size is decoded at a half, a quarter...
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screenSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		photo = BitmapFactory.decodeFile(imagePath, options);
		invalidate();
	}

	public void addLayerFromAsset(String assetPath) {
		try (InputStream in = getContext().getAssets().open(assetPath)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			addLayer(bitmap, PICTURE_LAYER_PART * photoShorterSide() / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		} catch (IOException e) {
			Log.e(TAG, "can't open " + assetPath, e);
		}
	}

	public void addTextLayer(String text) {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(TypefaceTools.TYPEFACE);
		textPaint.setTextSize(TEXT_SIZE_PART * photoShorterSide());
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(textPaint.getTextSize() / 10, 0, 0, Color.BLACK);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(textPaint.measureText(text)),
				(int) Math.ceil(fontMetrics.descent - fontMetrics.ascent), Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, -fontMetrics.ascent, textPaint);
		addLayer(bitmap, 1);
	}

	private float photoShorterSide() {
		return Math.min(photo.getWidth(), photo.getHeight());
	}

	/**
	 * The new layer is centred on the photo and is being placed.
	 */
	private void addLayer(Bitmap bitmap, float scale) {
		Layer layer = new Layer(bitmap);
		layer.matrix.setScale(scale, scale);
		layer.matrix.postTranslate((photo.getWidth() - scale * bitmap.getWidth()) / 2,
				(photo.getHeight() - scale * bitmap.getHeight()) / 2);
		layers.add(layer);
		mode = Mode.PLACE;
		invalidate();
	}

	public void move() {
		for (Layer layer : layers) {
			layer.kept.set(layer.matrix);
		}
		moved = false;
		mode = Mode.MOVE;
	}

	public void confirm() {
		changed |= mode == Mode.PLACE || moved;
		mode = Mode.VIEW;
	}

	/**
	 * Drops the layer being placed, or after move() puts every layer back where it was.
	 */
	public void cancel() {
		if (mode == Mode.PLACE) {
			layers.remove(layers.size() - 1);
		} else if (mode == Mode.MOVE) {
			for (Layer layer : layers) {
				layer.matrix.set(layer.kept);
			}
		}
		mode = Mode.VIEW;
		invalidate();
	}

	/**
	 * Whether a layer or a move was kept since the picture was last saved.
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Writes the photo and its layers at the photo's loaded resolution.
	 */
	public boolean saveImage(File file, Bitmap.CompressFormat format) {
		if (photo == null) {
			return false;
		}
		Bitmap picture = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		drawPicture(new Canvas(picture));
		try (OutputStream out = new FileOutputStream(file)) {
			if (!picture.compress(format, SAVE_QUALITY, out)) {
				return false;
			}
		} catch (IOException e) {
			Log.e(TAG, "can't write " + file, e);
			return false;
		}
		changed = false;
		return true;
	}

	private void drawPicture(Canvas canvas) {
		canvas.drawBitmap(photo, 0, 0, paint);
		for (Layer layer : layers) {
			canvas.drawBitmap(layer.bitmap, layer.matrix, paint);
		}
	}

	/**
	 * The photo whole, centred and fitted to the view.
	 */
	private Matrix photoToView() {
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		return matrix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (photo != null) {
			canvas.concat(photoToView());
			drawPicture(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.VIEW || photo == null) {
			return false;
		}
		int count = Math.min(event.getPointerCount(), 2);
		float[] points = new float[count * 2];
		for (int i = 0; i < count; i++) {
			points[2 * i] = event.getX(i);
			points[2 * i + 1] = event.getY(i);
		}
		Matrix viewToPhoto = new Matrix();
		photoToView().invert(viewToPhoto);
		viewToPhoto.mapPoints(points);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new layer is dragged wherever the finger starts; when moving, the topmost layer
			// under the finger is taken.
			touchedLayer = mode == Mode.PLACE ? layers.get(layers.size() - 1) : layerAt(points[0], points[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchedLayer != null && lastPoints != null && lastPoints.length == points.length) {
				drag(touchedLayer.matrix, lastPoints, points);
				moved = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The fingers left are taken afresh at the next move.
			points = null;
			break;
		default:
			break;
		}
		lastPoints = points;
		return true;
	}

	private Layer layerAt(float x, float y) {
		for (int i = layers.size() - 1; i >= 0; i--) {
			Layer layer = layers.get(i);
			Matrix photoToLayer = new Matrix();
			layer.matrix.invert(photoToLayer);
			float[] point = {x, y};
			photoToLayer.mapPoints(point);
			if (point[0] >= 0 && point[1] >= 0
					&& point[0] < layer.bitmap.getWidth() && point[1] < layer.bitmap.getHeight()) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * One finger drags; two also scale by the change of their distance, about their middle.
	 */
	private static void drag(Matrix matrix, float[] from, float[] to) {
		if (to.length == 2) {
			matrix.postTranslate(to[0] - from[0], to[1] - from[1]);
		} else {
			float toX = (to[0] + to[2]) / 2;
			float toY = (to[1] + to[3]) / 2;
			matrix.postTranslate(toX - (from[0] + from[2]) / 2, toY - (from[1] + from[3]) / 2);
			float scale = (float) (Math.hypot(to[2] - to[0], to[3] - to[1])
					/ Math.hypot(from[2] - from[0], from[3] - from[1]));
			matrix.postScale(scale, scale, toX, toY);
		}
	}
}
