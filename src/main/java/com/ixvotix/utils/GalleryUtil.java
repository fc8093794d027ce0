package com.ixvotix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class GalleryUtil {
	/**
	 * Hands the file to the media scanner so the gallery shows it.
	 */
	public static void addPic(Context context, String path) {
		addPic(context, new File(path), null);
	}

	/**
	 * The listener gets the scanned path and its content URI.
	 */
	public static void addPic(Context context, File file, OnScanCompletedListener listener) {
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, listener);
	}

	/**
	 * The file path behind the image content URI that the gallery's pick returns.
	 */
	public static String getPathFromImageMedia(ContentResolver contentResolver, Intent data) {
		return getFilePath(contentResolver, data.getData());
	}

	public static boolean isContentUriFileExists(ContentResolver contentResolver, Uri uri) {
		String path = uri == null ? null : getFilePath(contentResolver, uri);
		return path != null && new File(path).exists();
	}

	private static String getFilePath(ContentResolver contentResolver, Uri uri) {
		try (Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}
}
