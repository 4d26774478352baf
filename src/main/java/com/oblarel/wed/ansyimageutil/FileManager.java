/*
 * Returns the images folder under external storage with a trailing slash, calling mkdirs on every
 * call.
 */
package com.oblarel.wed.ansyimageutil;

import android.os.Environment;

import java.io.File;

public class FileManager {

	/** The folder where downloaded pictures are kept; it is created when missing. */
	public static String getSaveFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "oblarel/images");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
