/*
 * Loads bitmaps from local files into a static map of soft references keyed by path, so the
 * garbage collector may reclaim them and a later call decodes the file again. The static loaders
 * and releaseImage share this map, and getInstance lazily creates one instance for getFileName.
 * Both loaders use the same keys, so whichever ran first for a path supplies the cached bitmap to
 * the other.
 */
package com.oblenix.util;

import android.graphics.Bitmap;

import com.oblenix.activity.MyApplication;
import com.oblenix.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageLoaderWithCache {
	private static HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();
	private static ImageLoaderWithCache instance;

	public static ImageLoaderWithCache getInstance() {
		if (instance == null) {
			instance = new ImageLoaderWithCache();
		}
		return instance;
	}

	/**
	 * The address to show an ad image from: the copy downloaded to dir_path + "StandbyImg/" under
	 * the url's last segment ("file://" + its path) when there is one, otherwise the url itself.
	 */
	public String getFileName(String url) {
		File file = new File(MyApplication.mContext.getResources().getString(R.string.dir_path)
				+ "StandbyImg/" + url.substring(url.lastIndexOf("/") + 1));
		return file.exists() ? "file://" + file.getPath() : url;
	}

	/*
	 * reqWidth,reqHeight:图片的显示大小
	 */
	public static Bitmap loadBitmapImage(String path, int reqWidth,int reqHeight) {
		// An entry whose bitmap was collected or recycled is removed, and the file is read again.
		if (mImageCache.containsKey(path)) {
			SoftReference<Bitmap> reference = mImageCache.get(path);
			Bitmap bitmap = reference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				System.out.println("image load from cache");				
				return bitmap;
			} else {
				mImageCache.remove(path);
			}
		}

		Bitmap bitmap = null;
		File file = new File(path);
		if (file.exists()) {			
			// The size is compared in whole kilobytes: files of 513,024 bytes or more go through
			// BitmapDecodeTool, and smaller ones through BitmapRecycle.
			if (file.length() / 1024 > 500) {
				bitmap = BitmapDecodeTool.decodeBitmap(path, reqWidth, reqHeight, 3,Bitmap.Config.ALPHA_8, false);
				if (bitmap != null) {
					mImageCache.put(path, new SoftReference<Bitmap>(bitmap));		
				}
			} else {
				try {
					bitmap = BitmapRecycle.createBitMap(path);
					if (bitmap != null){
						mImageCache.put(path, new SoftReference<Bitmap>(bitmap));							
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns null when the file is missing or decoding fails. Failures are not cached, so the
		// next call tries again.
		return bitmap;
	}
	
	public static Bitmap loadHeadImage(String path, int reqWidth,int reqHeight) {
		if (mImageCache.containsKey(path)) {
			SoftReference<Bitmap> reference = mImageCache.get(path);
			if (reference != null && reference.get() != null && !reference.get().isRecycled()) {
				System.out.println("image load from cache");					
				return reference.get();
			} else {
				mImageCache.remove(path);
			}
		}

		Bitmap bitmap = null;
		File file = new File(path);		
		if (file.exists()) {		
			bitmap = BitmapDecodeTool.decodeBitmap(path, reqWidth, reqHeight, 3,Bitmap.Config.ALPHA_8, false);
			if (bitmap != null) {
				// The decoded bitmap is zoomed to the requested size, and that zoomed version is
				// what gets cached.
				bitmap = PicUtil.zoomBitmap(bitmap, reqWidth, reqHeight);	
				mImageCache.put(path, new SoftReference<Bitmap>(bitmap));		
			}			
		}			
		return bitmap;
	}
		
	/**
	 * Clears every entry, then asks the runtime for garbage collection and finalization.
	 */
	public static void releaseImage(){
		mImageCache.clear();
		System.gc();
		System.runFinalization();
	}
}
