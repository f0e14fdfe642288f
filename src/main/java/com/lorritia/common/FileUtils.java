/*
 * Resolves a file path inside a named subfolder of the shared Music directory, creating only the
 * subfolder.
 */
package com.lorritia.common;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/** The file name in the folder of that name under the shared Music directory, made if missing. */
	public static File getExtStorageMusicFile(String folder, String name) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), folder);
		// A folder that already exists is left as it is, and the returned file itself is not
		// created here.
		dir.mkdirs();
		return new File(dir, name);
	}
}
