/*
 * Deletes a file, or a directory depth-first so that each directory is already empty when its own
 * delete runs; children of an unlistable directory are skipped.
 */
package gxlu.mobi.util;

import java.io.File;

/**
 * 文件操作：删除文件或整个目录。
 */
public class FileUtil {

	public void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
