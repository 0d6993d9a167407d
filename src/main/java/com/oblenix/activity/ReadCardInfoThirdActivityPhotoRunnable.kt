/*
 * Worker-thread body for the photo message. It stores the photo's file name, without folder or
 * extension, in activity.photoName. It then decodes the file into a bitmap, posts it to the
 * handler as UPLAY_PHOTO_UPDATE, and flags photo playback on and video off.
 */
package com.oblenix.activity

import android.os.Message
import com.oblenix.bassfunction.Uplay
import com.oblenix.util.BitmapRecycle
import java.io.FileNotFoundException

class ReadCardInfoThirdActivityPhotoRunnable(private val handler: ReadCardInfoThirdActivityHandler):Runnable {
    override fun run() {
        var temp: String?
        val photoPath = handler.activity.uplay!!.getphotoPath()
        val nameIndex = photoPath.lastIndexOf("/") + 1
        temp = photoPath.substring(nameIndex, photoPath.length)
        handler.activity.photoName = temp
        temp = handler.activity.photoName
        val index = handler.activity.photoName!!.lastIndexOf(".")
        temp = temp!!.substring(0, index)
        handler.activity.photoName = temp
        try {
            val m = Message()
            m.what = handler.activity.UPLAY_PHOTO_UPDATE
            // On FileNotFoundException no message is posted and the flags keep their old values,
            // but photoName has already been updated.
            m.obj = BitmapRecycle.createBigBitMap(photoPath)
            handler.sendMessage(m)
            Uplay.isPlayPhoto = true
            Uplay.isPlayVideo = false
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }
}
