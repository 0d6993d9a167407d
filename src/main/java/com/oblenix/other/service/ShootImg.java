/*
 * Captures a view's drawing cache as a bitmap and writes it as a JPEG at quality 80 to a file
 * named by the current millisecond time.
 */
package com.oblenix.other.service;

import android.graphics.Bitmap;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * @apiNote 截图后文件保存到storage/emulated/0/StandbyImg/*
 */
public class ShootImg {

    public static Bitmap shootImg(View view) {
        view.setDrawingCacheEnabled(true);
        // The path has no leading slash, so File resolves it against the process working
        // directory.
        String fileName = "storage/emulated/0/StandbyImg/" + System.currentTimeMillis()+ ".jpg";// 图片路径
        File tempFile = new File(fileName);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(tempFile));
            Bitmap bitmap= view.getDrawingCache(true);
            System.out.println("=======>bitmap"+bitmap);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);// 将图片压缩到流中
            }
            bos.flush();
            bos.close();
            // The file is created even when the bitmap is null, and in that case it stays empty.
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // The drawing cache is only switched off on failure; after success it stays enabled.
            view.setDrawingCacheEnabled(false);
            return null;
        }
    }
}
