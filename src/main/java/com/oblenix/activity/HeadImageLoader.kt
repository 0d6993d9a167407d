/*
 * Runnable that refreshes the activity's head image on the UI thread. An existing file with a
 * non-empty path is passed to head_img_update as a bitmap. A missing file clears the image when
 * headimgurl is non-empty and differs from CheckInitData.Headimgurl.
 */
package com.oblenix.activity

import android.text.TextUtils

import com.oblenix.bassfunction.CheckInitData
import com.oblenix.util.ImageLoaderWithCache

import java.io.File

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class HeadImageLoader(private val personInfoThread: ReadCardInfoThirdActivity.PersonInfoThread, private val fileHead: File?) : Runnable {

    override fun run() {
        if (fileHead != null && fileHead.exists()) {
            if (!TextUtils.isEmpty(fileHead.path)) {
                launch(UI) {
                    // Decoding runs inside the UI coroutine, so it takes place on the main thread,
                    // with requested size 144 by 220.
                    val bitmap = ImageLoaderWithCache.loadHeadImage(fileHead.path, 144, 220)
                    personInfoThread.activity.head_img_update(bitmap)
                }

            }
        } else if (!fileHead!!.exists() && !TextUtils.isEmpty(personInfoThread.activity.headimgurl) && personInfoThread.activity.headimgurl != CheckInitData.Headimgurl) {
            launch(UI) { personInfoThread.activity.head_img_update(null) }
        }
    }

}
