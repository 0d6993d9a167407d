package com.oblenix.interfaces;

/**
 * Sorting of the files found on a U-disk or in a folder.
 */
public interface FileStruct {

	/**
	 * True when name ends with one of the endings (e.g. ".mp4" from R.array.fileEndingVideo).
	 * The match is case-sensitive.
	 */
	boolean judgeFileType(String name, String[] endings);
}
