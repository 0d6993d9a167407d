/*
 * Both entry points open the file and decode it through one helper that differs only in sample
 * size; the stream is closed even when decoding throws, and a missing file throws before decoding
 * starts.
 */
package com.oblenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Decodes image files into bitmaps that take little memory (RGB_565, 2 bytes per pixel).
 */
public class BitmapRecycle {

	public static Bitmap createBitMap(String path) throws FileNotFoundException {
		return decode(path, 1);
	}

	/**
	 * For large pictures such as camera photos: decoded at half width and height.
	 */
	public static Bitmap createBigBitMap(String path) throws FileNotFoundException {
		return decode(path, 2);
	}

	private static Bitmap decode(String path, int sampleSize) throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// A sample size of 2 turns a 4000x3000 photo into 2000x1500, about 6 MB at two bytes per
		// pixel.
		opts.inSampleSize = sampleSize;
		FileInputStream is = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
