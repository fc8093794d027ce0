package com.ixvotix.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExtStorage {
	/**
	 * Makes a new, empty file in Pictures/appName of the shared storage, named by the time and
	 * ending in the format's extension (JPEG gives "jpg").
	 */
	public static File getOutputPictureFile(String appName, Bitmap.CompressFormat format) throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IOException("Shared storage is not mounted");
		}
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Can't make " + folder);
		}
		String extension = format == Bitmap.CompressFormat.JPEG ? "jpg" : format.name().toLowerCase(Locale.US);
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(folder, name + "." + extension);
		// Several pictures within one second get a counter.
		for (int i = 1; !file.createNewFile(); i++) {
			file = new File(folder, name + "_" + i + "." + extension);
		}
		return file;
	}
}
