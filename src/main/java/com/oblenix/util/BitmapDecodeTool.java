/*
 * Loads an image in two passes: a bounds-only decode reads the size, a power-of-two sample size is
 * chosen from it, and the real decode runs with the caller's pixel config and dither flag.
 */
package com.oblenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecodeTool {

	/**
	 * Decodes the file at path down-sampled to about reqWidth x reqHeight (the largest power of 2
	 * that keeps both sides at or above the request). When memory runs out, the sample size is
	 * doubled and the decode tried again, up to retries more times; null if it still fails.
	 */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight, int retries,
			Bitmap.Config config, boolean dither) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// For a 4000x3000 file and a 1000x700 request, sampling goes from 1 to 2 to 4 and
			// stops, since 4000/8 is below 1000; the result is 1000x750.
			while (opts.outWidth / (sampleSize * 2) >= reqWidth
					&& opts.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = config;
		opts.inDither = dither;
		for (int i = 0; i <= retries; i++) {
			opts.inSampleSize = sampleSize;
			try {
				return BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				sampleSize *= 2;
			}
		}
		return null;
	}
}
