/*
 * Checks a file name against a list of endings, and deletes a folder tree depth first, emptying
 * every sub-folder before removing it, since a folder can only be deleted once it is empty.
 */
package com.oblenix.interfaces;

import java.io.File;

public class FileOperate implements FileStruct {

	@Override
	public boolean judgeFileType(String name, String[] endings) {
		for (String ending : endings) {
			if (name.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		// listFiles gives null for a plain file or an unreadable folder, and then only the final
		// delete is tried.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}
}
