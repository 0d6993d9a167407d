/*
 * Decides, when run, whether the activity's secondary head image is shown from a file or cleared.
 * Every image change is posted to the main thread with launch(UI), so the work can start on a
 * background thread. A usable fheadurl leads to FheadImgUpdate with fileFHead, with the time since
 * thisTimes logged. A missing fheadurl resets thisTimes and clears the image.
 */
package com.oblenix.activity

import android.text.TextUtils
import android.util.Log

import com.oblenix.bassfunction.CheckInitData

import java.io.File

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class FheadImageLoader(private val personInfoThread: ReadCardInfoThirdActivity.PersonInfoThread, private val fileFHead: File?, private val fileHead: File?) : Runnable {

    override fun run() {

        // The literal text "null" counts as no URL, just like a real null.
        if (personInfoThread.activity.fheadurl != null && "null" != personInfoThread.activity.fheadurl) {
            if (fileFHead != null && fileFHead.exists() && !TextUtils.isEmpty(fileFHead.path)) {
                launch(UI) {
                    personInfoThread.activity.FheadImgUpdate(fileFHead)
                    Log.i(personInfoThread.activity.TAG, "加载头像时间：1" + (System.currentTimeMillis() - personInfoThread.activity.thisTimes))
                }
            }

            // Also hands fileFHead to FheadImgUpdate when the file does not exist, provided the
            // URL is non-empty and differs from CheckInitData.Fheadimgurl.
            if (!fileFHead!!.exists() && !TextUtils.isEmpty(personInfoThread.activity.fheadurl) && personInfoThread.activity.fheadurl != CheckInitData.Fheadimgurl) {
                launch(UI) {
                    personInfoThread.activity.FheadImgUpdate(fileFHead)
                    Log.i(personInfoThread.activity.TAG, "加载头像时间：2" + (System.currentTimeMillis() - personInfoThread.activity.thisTimes))
                }

            }
        } else {
            // Resets the timer and clears the image on the UI thread.
            personInfoThread.activity.thisTimes = System.currentTimeMillis()
            // Passing null clears the shown image.
            launch(UI) { personInfoThread.activity.FheadImgUpdate(null) }
        }
    }
}
