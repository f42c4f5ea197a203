/*
 * Creates a directory tree or an empty file at a path when nothing exists there yet, and reports
 * exceptions only as printed stack traces.
 */
package cn.landabex.houlai.common.utils.file;

import java.io.File;

public class FileUtils {
	private static final String FILE_TAG = "cn.landabex.houlai.common.utils.file";
	
	public static boolean createDirectory(String path) {
		// Stays false when the path already exists, when mkdirs fails, or on an exception, so
		// false does not mean the directory is missing.
		boolean status = false;
		try {
			File file = new File(path);
			if (!file.exists()) {
				boolean res = file.mkdirs();
				if (res) {
					status = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public static void createFileIfMissing(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
