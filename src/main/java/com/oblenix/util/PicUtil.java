/*
 * Downloads an image through InternetService, decodes it at full size, optionally stretches it
 * with zoomBitmap, and writes it back to disk under a file name taken from the URL.
 */
package com.oblenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.oblenix.net.service.InternetService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PicUtil {

	/**
	 * Fetches the image at url, scales it to reqWidth x reqHeight (kept as is when either is 0)
	 * and writes it to dirPath + folder + "/" + the url's last segment, e.g. (".../a/b.jpg",
	 * "HeadImg", "/sdcard/x/") gives /sdcard/x/HeadImg/b.jpg. Returns that file, or null when
	 * nothing could be fetched or decoded.
	 */
	public static File getbitmapAndwrite(String url, String folder, String dirPath, int reqWidth, int reqHeight)
			throws Exception {
		InputStream is = InternetService.executeGetRequest(url);
		if (is == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		if (bitmap == null) {
			return null;
		}
		if (reqWidth > 0 && reqHeight > 0) {
			bitmap = zoomBitmap(bitmap, reqWidth, reqHeight);
		}
		File dir = new File(dirPath + folder);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders of dirPath + folder.
			dir.mkdirs();
		}
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		FileOutputStream out = new FileOutputStream(file);
		// Only names ending in .png, in any case, are written as PNG; every other name is written
		// as JPEG at quality 100.
		bitmap.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Returns the bitmap scaled to width x height.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Width and height scale independently, so the aspect ratio can change: 400x300 into
		// 200x200 uses 0.5 across and about 0.67 down.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
