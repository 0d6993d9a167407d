/*
 * Drives the card-reading screen's views from messages whose what codes are fields of the
 * activity. The no-argument Handler constructor binds it to the Looper of the thread that built
 * it, so each case runs there. Showing a photo takes two messages. UPDATE_PHOTO_NAME swaps the
 * video view for the image view and starts a thread running
 * ReadCardInfoThirdActivityPhotoRunnable. That thread stores the trimmed name in
 * activity.photoName and posts the bitmap back as UPLAY_PHOTO_UPDATE. Showing a video takes a
 * single message.
 */
package com.oblenix.activity

import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.oblenix.view.MyImageView

class ReadCardInfoThirdActivityHandler(val activity: ReadCardInfoThirdActivity):Handler() {
    override fun handleMessage(msg: Message) {
        // Cases are tested from top to bottom and only the first match runs, so an unknown what
        // code changes nothing.
        when{
            msg.what == activity.UPDATE_VIDEO_NAME ->{
                // The title is the file name without folder or extension: "/usb/clip.mp4" gives
                // nameIndex 5, then "clip.mp4", then "clip".
                val PathPlay = activity.uplay!!.getvideoPaths()
                val nameIndex = PathPlay.lastIndexOf("/") + 1
                var temp = PathPlay.substring(nameIndex, PathPlay.length)
                val index = temp.lastIndexOf(".")
                temp = temp.substring(0, index)
                (activity.findViewById<View>(R.id.textView_name) as TextView).text = temp

                ReadCardInfoThirdActivity.myVideoViews.visibility = View.GONE
                activity.findViewById<MyImageView>(R.id.imageView_openPhoto).visibility = View.GONE

                // The path is set while the video view is hidden; only then is the view shown and
                // started.
                ReadCardInfoThirdActivity.myVideoViews.setVideoPath(PathPlay)
                ReadCardInfoThirdActivity.myVideoViews.visibility = View.VISIBLE
                ReadCardInfoThirdActivity.myVideoViews.start()
            }
            msg.what == activity.UPDATE_PHOTO_NAME ->{
                ReadCardInfoThirdActivity.myVideoViews.visibility = View.GONE
                activity.findViewById<MyImageView>(R.id.imageView_openPhoto).visibility = View.VISIBLE
                val photoPathThread = Thread(ReadCardInfoThirdActivityPhotoRunnable(this))
                photoPathThread.start()
            }
            msg.what == activity.UPLAY_PHOTO_UPDATE ->{
                (activity.findViewById<View>(R.id.textView_name) as TextView).text = activity.photoName

                // msg.obj must be a Bitmap, and the uplay animation is applied only when one is
                // returned.
                activity.findViewById<MyImageView>(R.id.imageView_openPhoto).setImageBitmap(msg.obj as Bitmap)
                var anim = activity.uplay!!.getuplayAnim()
                if(anim != null){
                    activity.findViewById<MyImageView>(R.id.imageView_openPhoto).startAnimation(anim)
                }

            }
            msg.what == activity.PLAYVIEW_VISIBLE -> {
                (activity.findViewById<View>(R.id.playView) as LinearLayout).visibility = View.VISIBLE
                (activity.findViewById<View>(R.id.standbyImage) as MyImageView).visibility = View.GONE
                (activity.findViewById<View>(R.id.ReadCardView) as FrameLayout).visibility = View.GONE
            }
            msg.what == activity.STAND_DEFAULT_IMG -> {
                (activity.findViewById<View>(R.id.standbyImage) as MyImageView).setImageBitmap(null)
            }
            msg.what == activity.STAND_IMG_BG -> {
                (activity.findViewById<View>(R.id.standbyImage) as MyImageView).setBackgroundResource(R.drawable
                        .bj)
            }
            msg.what == activity.TOAST_MESSAGE -> {
                Toast.makeText(activity.context, "U播不在设置时段内，不播放", Toast.LENGTH_LONG).show()
            }
            msg.what == activity.PLAY_VIEW_VIS -> {
                activity.setPlayViewVIS()
            }
        }
    }
}
