/*
 * Lists the files of one assets folder and shows each one, decoded to a bitmap, in an ImageView
 * for a grid. The constructor reads the names once. getItem joins the folder and a name into an
 * asset path, and getView opens that path to draw the picture.
 */
package com.ixvotix.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One item per picture in an assets folder; an item is the picture's asset path.
 */
public class ImageAdapter extends BaseAdapter {
	private static final String TAG = ImageAdapter.class.getSimpleName();

	private final Context context;
	private final String packFolder;
	/**
	 * Starts empty, so a failed listing leaves getCount returning zero.
	 */
	private String[] imageNames = new String[0];

	public ImageAdapter(Context context, String packFolder) {
		this.context = context;
		this.packFolder = packFolder;
		try {
			imageNames = context.getAssets().list(packFolder);
		} catch (IOException e) {
			Log.e(TAG, "can't list " + packFolder, e);
		}
	}

	@Override
	public int getCount() {
		return imageNames.length;
	}

	@Override
	public Object getItem(int position) {
		return packFolder + File.separator + imageNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled ImageView. The picture is decoded afresh on every call.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		try (InputStream in = context.getAssets().open((String) getItem(position))) {
			imageView.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			Log.e(TAG, "can't open " + getItem(position), e);
		}
		return imageView;
	}
}
