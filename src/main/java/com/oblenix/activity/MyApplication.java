/*
 * Sets up process-wide services when the application starts: Bugly crash reporting, a default
 * uncaught-exception handler that logs the error and relaunches WelcomeActivity, a fixed font
 * scale, and a Universal Image Loader sized to the screen. onCreate stores the loader and its
 * caches in static fields, so displayPictureImage and clearCache work only after onCreate has run.
 * Images shown through displayPictureImage share one option set that caches both on disc and in
 * memory.
 */
package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.bugly.crashreport.CrashReport;

/***
 * 获取崩溃日志
 */
public class MyApplication extends Application{
	PendingIntent restartIntent;
	/**
	 * Schedules a relaunch through restartIntent one second ahead on the wall clock, then calls
	 * ActivityControl.finishProgram().
	 */
	public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {  
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {  
			System.out.println("有没有执行这里");
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用  
            ActivityControl.finishProgram();
        }  
    };  
    /**
     * Screen size in pixels, read in onCreate and passed to the loader as the largest bitmap size
     * kept in the memory cache.
     */
    private int width, height;
	/**
	 * Static handles filled in onCreate; they stay null until the application object has been
	 * created.
	 */
	public static Context         mContext;
	public static MemoryCacheAware<String, Bitmap> mMemoryCache;
	public static DiscCacheAware  mDiscCache;
	public static ImageLoader     mImageLoader;
	private static DisplayImageOptions mOptionsPictrue;
	@SuppressLint("WrongConstant")
	@Override
    public void onCreate() {
        super.onCreate();
		// Starts Bugly crash reporting with its debug flag set to false.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		Log.i("MyApplicatio", "异常捕获--------");

		Intent intent = new Intent();
		intent.setClassName("com.oblenix.activity", "com.oblenix.activity.WelcomeActivity");
		// Opens WelcomeActivity by explicit package and class name, with request code 0.
		// MyExceptionHandler keeps this intent only if this is the first getInstance call.
		restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		// An uncaught exception is written to the error log, then the alarm above restarts the app.
		Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler.getInstance(getApplicationContext(), restartIntent));

        mContext = this;
		// Forces a font scale of 1, so text size ignores the user's system font setting.
		// setToDefaults resets the other fields of the new Configuration before it is applied. A
		// failure is only printed, and startup continues.
		try {
			Resources res = this.getResources();
			Configuration conf = new Configuration();
			conf.setToDefaults();

			conf.fontScale = 1f;         //设置正常字体大小的倍数
			res.updateConfiguration(conf, res.getDisplayMetrics());

		} catch (Exception e) {
			e.printStackTrace();
		}
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        // The loader uses 3 download threads served in FIFO order and an LRU memory cache of 20 *
        // 1024 * 1024 = 20,971,520 bytes. The disc cache is capped at 50 MB and 50 files, with
        // file names taken from the URI hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(width, height)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(20 * 1024 * 1024))
                .memoryCacheSize(20 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(50)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // ImageLoader is a singleton. init must run before displayImage, and the cache fields are
        // read from it afterwards for clearCache.
        mImageLoader    = ImageLoader.getInstance();
        mImageLoader.init(config);
        mMemoryCache = mImageLoader.getMemoryCache();
        mDiscCache = mImageLoader.getDiscCache();

        // RGB_565 stores 2 bytes per pixel, so a 1080 x 1920 bitmap takes 1080 * 1920 * 2 =
        // 4,147,200 bytes, about five such images in the 20 MB memory cache. IN_SAMPLE_POWER_OF_2
        // shrinks large images by halving steps while decoding.
        mOptionsPictrue = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    }
    /**
     * Shows uri in imageView with the shared picture options and no listener or target size. The
     * load runs on the loader's threads.
     */
    public static void displayPictureImage(final ImageView imageView, final String uri) {
        display(imageView, uri, mOptionsPictrue, null, null);
    }
    private static void display(final ImageView imageView, String uri, DisplayImageOptions options, ImageLoadingListener listener, ImageSize imageSize) {
        // A null uri becomes an empty string, so displayImage always gets a non-null URI.
        if (uri == null) {
            uri = "";
        }
        mImageLoader.displayImage(uri, imageView, options, listener);
    }
	/**
	 * Clears only the disc cache, and images already held in memory stay. Throws
	 * NullPointerException if called before onCreate has set mDiscCache.
	 */
	public static void clearCache() {
        mDiscCache.clear();
    }
}
