/*
 * Fakes the media store for tests. setUp empties the shared static path list and registers this
 * provider under the media authority, so it must run before each test to restart ids at 1. The
 * scanner shadow passes each scanned path through add, and query later maps the returned URI back
 * to that path.
 */
package com.ixvotix.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests' media store: image rows by content URI, each with its file path, and a media scanner
 * that adds a row for every scanned file and calls back with its URI.
 */
public class TestMediaProvider extends ContentProvider {
	/**
	 * Position i holds the path of row id i+1; rows are only appended, so ids are never reused
	 * until setUp clears the list.
	 */
	static final List<String> paths = new ArrayList<String>();

	static void setUp() {
		paths.clear();
		Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
	}

	static Uri add(String path) {
		paths.add(path);
		// The id is the list size after appending, so the first path gets id 1 and the third gets
		// id 3.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
	}

	static String lastPath() {
		// On an empty list this index is -1 and the get throws.
		return paths.get(paths.size() - 1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
		long id = ContentUris.parseId(uri);
		// Ids outside 1 to size, such as 0, or 5 when four paths exist, give an empty cursor
		// rather than an error.
		if (id >= 1 && id <= paths.size()) {
			cursor.addRow(new Object[]{paths.get((int) id - 1)});
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Implements(MediaScannerConnection.class)
	public static class Scanner {
		@Implementation
		protected static void scanFile(Context context, String[] scannedPaths, String[] mimeTypes,
				OnScanCompletedListener callback) {
			// Each path gets its own row and callback, in array order.
			for (String path : scannedPaths) {
				Uri uri = add(path);
				if (callback != null) {
					callback.onScanCompleted(path, uri);
				}
			}
		}
	}
}
