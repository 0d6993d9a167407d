/*
 * Shows a camera preview on a SurfaceView and turns camera images into bitmaps that are sent to
 * the caller's Handler as message 0 and written as JPEG files. The surface callbacks drive the
 * lifecycle: surfaceCreated opens the camera and starts preview, surfaceChanged applies parameters
 * and installs a preview callback, and surfaceDestroyed or destoryCamera stop and release it. The
 * preview callback takes file names from the photo list in ReadCardInfoThirdActivity, at most one
 * per frame, and hands each frame to a cached thread pool for conversion. A separate still-capture
 * path, TakePic(), uses takePicture and writes to the public filename field, which must be set
 * before that call.
 */
package com.oblenix.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblenix.activity.ReadCardInfoThirdActivity;
import com.oblenix.util.DataConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相机view
 */
public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Null whenever no camera is open; each release path sets it back to null so surfaceCreated
     * can open it again.
     */
    public Camera mCamera;
    private SurfaceHolder mHolder;
    private Handler handler;
    private String TAG = "CameraSurfacePreview";
    /**
     * Last parameters read and applied by initCamera; the pool-side TakePic reads the preview size
     * from here, so it stays null until surfaceChanged has run.
     */
    private Camera.Parameters params = null;
    /**
     * Output path for the still-capture path only; the preview path takes its names from the photo
     * list.
     */
    public String filename;
    public long shootTime;
    public boolean shoot = false;
    public String name = "";
    /**
     * ingTime marks when takePicture was requested so onPictureTaken can log elapsed times;
     * begintime is set in initCamera.
     */
    long begintime, ingTime;
    /**
     * Cached pool: frame conversions and SavePicThread jobs run on its threads, which are created
     * as needed.
     */
    private ExecutorService executorThread;
    /**
     * inSampleSize for both decoders: 8 when DataConstants reports a CPU value of 4, otherwise 2.
     * For example, a 1280x720 JPEG decodes to 160x90 with 8 and to 640x360 with 2.
     */
    int picParam;

    /**
     * Counts preview-path files written without exception; it is incremented on pool threads.
     */
    private int photoCount = 0;

    public CameraSurfacePreview(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        mHolder = getHolder();
        mHolder.addCallback(this);
        if (DataConstants.INSTANCE.getCPU() == 4)
            picParam = 8;
        else
            picParam = 2;
        executorThread = Executors.newCachedThreadPool();
        Log.i(TAG, "我的相机================重新初始化相机");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "我的相机==============surfaceCreated" + Camera.getNumberOfCameras());
        // With no camera hardware reported, nothing is opened and mCamera stays null.
        if (Camera.getNumberOfCameras() == 0) {
            return;
        }
        // Opened only once; if the camera is still held, a newly created surface keeps the
        // existing instance.
        if (mCamera == null) {
            //打开相机
            Log.i(TAG, "TakePic===============打开相机");
            try {
                mCamera = Camera.open();
                // The preview is shown rotated by 90 degrees; setRotation in initCamera does the
                // same for JPEGs from takePicture.
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                Log.i(TAG, "TakePic===============有问题" + e.toString());
                // On any failure the partly opened camera is released, leaving mCamera null for
                // the next surfaceCreated.
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "我的相机==============surfaceChanged");
        mHolder = holder;
        // Parameters and the preview callback are applied again on every size or format change,
        // replacing any earlier callback.
        initCamera(mHolder);
    }

    public void initCamera(SurfaceHolder holder) {
        Log.i(TAG, "TakePic===============设置相机属性");
        try {
            if (mCamera == null) {
                Log.i(TAG, "TakePic===============camera not active");
                Log.i(TAG, "camera not active");
            }
            params = mCamera.getParameters();
            //设置图片的质量
            params.setJpegQuality(50);
            params.setPreviewFrameRate(2);
            params.setRotation(90);
            mCamera.setParameters(params);

            begintime = System.currentTimeMillis();
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, final Camera camera) {
                    if (data == null) {
                        return;
                    }
                    // 有待拍的照片名时，用当前预览帧生成照片
                    if ((ReadCardInfoThirdActivity.Companion.getPhotoList() != null) && (ReadCardInfoThirdActivity.Companion.getPhotoList().size() > 0)) {
                        final String fileName = ReadCardInfoThirdActivity.Companion.getPhotoList().get(0);
                        Log.i(TAG, "图片名称======fileName:" + fileName);
                        ReadCardInfoThirdActivity.Companion.getPhotoList().remove(fileName);
                        // Conversion runs on the pool rather than on the thread that delivers
                        // preview frames.
                        executorThread.execute(new Runnable() {

                            @Override
                            public void run() {
                                TakePic(data, fileName);
                            }
                        });
                    }

                }
            });
        } catch (Exception e) {
            Log.i(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Latest still-capture bitmap; the frame TakePic also sends it when it receives null data.
     */
    public Bitmap bmp;

    /**
     * 传统拍照方式
     */
    public void TakePic() {
        if (mCamera != null) {
            Log.i(TAG, "TakePic===============mCamera != null");
            ingTime = System.currentTimeMillis();
            try {
                // Only the JPEG callback is supplied, since the shutter and raw callbacks are
                // null; the result arrives later in callback.
                mCamera.takePicture(null, null, callback);
            } catch (Exception e) {
                Log.i(TAG, "拍照异常：" + e.getMessage());
            }
        } else {
            Log.i(TAG, "TakePic===============mCamera == null");
        }
    }

    /**
     * Handles the JPEG from TakePic(): it decodes the image, sends it to the Handler, then writes
     * it to filename at quality 80.
     */
    android.hardware.Camera.PictureCallback callback = new android.hardware.Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            //获取bitmap
            Log.i(TAG, "TakePic===============进来了");
            if (data != null) {
                Log.i(TAG, "TakePic===============data != null");
                long currenttime = System.currentTimeMillis();
                Log.i(TAG, "时间差=====获取拍照data时间：" + (currenttime - ingTime));

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // Requests decoding at 1/picParam of each side, in ALPHA_8, a one-byte-per-pixel
                // format that keeps only alpha.
                options.inSampleSize = picParam;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                long tmptime = System.currentTimeMillis();
                Log.i(TAG, "时间差=====得到图片时间耗时：" + (tmptime - currenttime));

                // The identity matrix leaves pixels unchanged here; orientation comes from the
                // setRotation(90) parameter applied to the JPEG.
                Matrix m = new Matrix();
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                Log.i(TAG, "宽度：" + width+"高度："+height);
                bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);

                // The bitmap goes to the Handler before the file is written, so the receiver can
                // get it before the file exists.
                handler.obtainMessage(0, bmp).sendToTarget();
                long tmptime2 = System.currentTimeMillis();
                Log.i(TAG, "时间差=====总共耗时：" + (tmptime2 - ingTime));
                Log.i(TAG, "fileName===============" + filename);

                File file = new File(filename);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);

                    if (bos != null)
                        bos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {

                }
            } else {
                Log.i(TAG, "TakePic===============data == null");
            }
        }
    };

    /**
     * Runs on a pool thread with one raw preview frame. The frame size is read from the parameters
     * initCamera set, so the camera may already be released by then.
     */
    public void TakePic(byte[] data, String fileName) {
        if (data != null) {
            long tmptime;
            Bitmap bitmap;
            long currenttime = System.currentTimeMillis();
            // The frame size comes from params, not from the camera passed to onPreviewFrame.
            Camera.Parameters parameters = params;
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            // Frames are read as NV21, the default preview format, since initCamera sets no
            // preview format.
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width,
                    height, null);
            // Sized to the raw frame, which for NV21 is width*height*3/2 bytes; for example,
            // 640x480 gives 460800. The stream grows if the JPEG is larger.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(
                    data.length);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The whole frame is encoded to JPEG at quality 80, then decoded so that BitmapFactory
            // can apply inSampleSize; if encoding fails, the frame is dropped and nothing is sent.
            if (image.compressToJpeg(new Rect(0, 0, width, height), 80, stream)) {
                byte[] tmp = stream.toByteArray();
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                options.inJustDecodeBounds = false;

                options.inSampleSize = picParam;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length, options);

                Matrix m = new Matrix();
                int width2 = bitmap.getWidth();
                int height2 = bitmap.getHeight();
                // Preview frames are not rotated by setDisplayOrientation or setRotation, so
                // rotation is done here; a decoded 320x240 frame becomes 240x320.
                m.setRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width2, height2, m, true);

            } else {
                return;
            }
            tmptime = System.currentTimeMillis();
            Log.i(TAG, "拍照：总共耗时=============" + (tmptime - currenttime));
            handler.obtainMessage(0, bitmap).sendToTarget();

            executorThread.execute(new SavePicThread(fileName, bitmap));
            File file = new File(fileName);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                bos.flush();
                bos.close();
                // Counts only writes from this thread that finish without exception.
                photoCount++;
                Log.i(TAG, "照片数=====" + photoCount);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {

            }
        } else {
            // For null data, the last still-capture bitmap is sent instead, and it may be null.
            handler.obtainMessage(0, bmp).sendToTarget();
        }
    }

    public void destoryCamera() {
        try {
            // The preview callback is cleared before stopPreview and release so no more frames are
            // handed to the pool. A second call does nothing because mCamera is then null.
            if (mCamera != null) {
                Log.i(TAG, "destoryCamera-------");
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止相机预览
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "========surfaceDestroyed");
        try {
            // Same release order as destoryCamera; the next surfaceCreated opens a fresh camera.
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkCameraDevice(Context context) {
        // Asks only whether the package manager lists the camera feature; no camera is opened.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }
        return false;
    }

    public boolean checkCamera() {
        // Checks only that this device file exists, not that it can be opened.
        File dev = new File("/dev/video0");
        if (dev.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 子线程保存图片
     */
    public class SavePicThread extends Thread {
        /**
         * Holds a path and a bitmap for one JPEG write; it is passed to the executor as a
         * Runnable, so run executes on a pool thread and this Thread is never started.
         */
        String fileName;
        Bitmap bmp;

        public SavePicThread(String fileName, Bitmap bmp) {
            this.fileName = fileName;
            this.bmp = bmp;
        }

        @Override
        public void run() {
            File file = new File(fileName);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                // Quality 60; an existing file at the path is overwritten, and errors, including
                // OutOfMemoryError, are only printed or ignored.
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {

            }
            // With no Runnable target, Thread.run does nothing here.
            super.run();
        }
    }
}
