/*
 * Turns broadcast actions into changes on the card-reading activity: card reads, standby and
 * advertising restarts, USB insertion and removal, config reloads and data refreshes. Most
 * branches flip shared activity state (noReadCard, isBusinessAD, currAdsIndex and the uplay
 * read-card flag) and then switch which of the card view, standby image and play view is visible.
 * Slow work such as the person lookup, ad loading and config reloading is queued on
 * activity.executorThread. After every action, known or not, the offline indicator is shown or
 * hidden from the current network state.
 */
package com.oblenix.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.oblenix.bassfunction.Uplay
import com.oblenix.util.LogUtil
import com.oblenix.util.NetWorkUtil
import com.oblenix.view.CameraSurfacePreview
import com.oblenix.view.MyImageView
import com.oblenix.view.MyImageViewSecond

class ReadCardInfoThirdActivityReceiver(val activity: ReadCardInfoThirdActivity):BroadcastReceiver() {


    /**
     * Actions are compared by exact string equality in one if/else chain, so at most one branch
     * runs per broadcast.
     */
    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action
        if (action == "action_refresh_notice") {
            activity.initAutoScrollTextView()
        } else if (action == "action_readCard") {
            // noReadCard stays false until a standby broadcast sets it back, or until PATH_ACTION
            // finds uplay outside its time window.
            activity.noReadCard = false
            Log.i(activity.TAG, "刷卡了===========")
            activity.floatLayout!!.visibility = View.GONE
            activity.startTime = System.currentTimeMillis()
            activity.findViewById<LinearLayout>(R.id.cardInfoLayout).setBackgroundResource(R.drawable.accpect)
            // The "card" extra must be present, because the !! on the next line throws when
            // getStringExtra returns null.
            activity.cardNo = intent.getStringExtra("card")
            Log.d("ReadCard", activity.cardNo!!)
            val layout1 = activity.findViewById<View>(R.id.cameraTimeLayout) as LinearLayout
            layout1.visibility = View.GONE
            val textView1 = activity.findViewById<View>(R.id.cameraTime) as TextView
            textView1.text = ""
            val cameraView = activity.findViewById<MyImageViewSecond>(R.id.cameraImg)
            cameraView.visibility = View.VISIBLE
            // checkCamera is reached through ?., so a missing preview is logged as null rather
            // than checked.
            LogUtil.write2File("相机是否可用====" + activity.mCameraSurPreview?.checkCamera(), context)
            Log.i(activity.TAG, "我的相机==============mCameraSurPreview.checkCamera()：" + activity.mCameraSurPreview?.checkCamera())
            Log.i(activity.TAG, "我的相机==============cameraView.getVisibility()：" + cameraView.visibility)
            // Camera not usable: rebuild the preview view
            if (activity.mCameraSurPreview == null || activity.mCameraSurPreview!!.mCamera == null) {
                (activity.findViewById<View>(R.id.cameraImg) as MyImageViewSecond).setImageBitmap(null)
                Toast.makeText(context, "相机不可用", Toast.LENGTH_LONG).show()
                // The old preview is taken out of the layout and its camera released before a new
                // one is built with the same mHandler and added. This keeps a single preview in
                // camera_preview.
                activity.findViewById<LinearLayout>(R.id.camera_preview).removeView(activity.mCameraSurPreview)
                activity.mCameraSurPreview?.destoryCamera()
                activity.mCameraSurPreview = null
                activity.mCameraSurPreview = CameraSurfacePreview(context, activity.mHandler)
                activity.findViewById<LinearLayout>(R.id.camera_preview).addView(activity.mCameraSurPreview)
            }
            // The person lookup for the card runs on the executor, not on this thread.
            activity.executorThread.execute(activity.PersonInfoThread())
            activity.isBusinessAD = false
            activity.findViewById<MyImageView>(R.id.standbyImage).setBackgroundResource(0)
            activity.findViewById<MyImageView>(R.id.standbyImage).setImageResource(0)
            val readCardView = activity.findViewById<View>(R.id.ReadCardView) as FrameLayout
            // These guarded changes leave the card view visible and the standby image and play
            // view hidden, whatever their previous state.
            if (readCardView.visibility == View.GONE) {
                (activity.findViewById<View>(R.id.ReadCardView) as FrameLayout).visibility = View.VISIBLE
            }
            val standbyImage = activity.findViewById<View>(R.id.standbyImage) as MyImageView
            if (standbyImage.visibility == View.VISIBLE) {
                (activity.findViewById<View>(R.id.standbyImage) as MyImageView).visibility = View.GONE
            }
            val playView = activity.findViewById<View>(R.id.playView) as LinearLayout
            if (playView.visibility == View.VISIBLE) {
                (activity.findViewById<View>(R.id.playView) as LinearLayout).visibility = View.GONE
            }
            // Uplay is marked as reading a card and both its waiting and current playback are
            // paused. The static video view is paused only when it exists and is playing.
            activity.uplay!!.setisReadCard(true)
            activity.uplay!!.pausewaitMediaPlay()
            if (ReadCardInfoThirdActivity.myVideoViews != null && ReadCardInfoThirdActivity.myVideoViews.isPlaying) {
                ReadCardInfoThirdActivity.myVideoViews.pause()
            }
            activity.uplay!!.pauseMediaPlay()
            // System.gc only requests a collection; it does not force one.
            System.gc()
            val twoDimCodeLayout = activity.findViewById<View>(R.id.twoDimCodeLayout) as LinearLayout
            twoDimCodeLayout.visibility = View.GONE
        } else if (action == "clear_card_info") {
            activity.clear_card_info()
        } else if (action == "action_standBy") {
            // Standby sets noReadCard before action_standBy and doShow run.
            activity.noReadCard = true
            activity.action_standBy()
            activity.doShow()
        } else if (action == "clear_wait_path") {
            activity.adslist!!.clear()
        } else if (action == "action_standBy_restart") {
            Log.i(activity.TAG, "第几次===========商业广告")
            activity.uplay!!.setisReadCard(false)
            // Resetting currAdsIndex to 0 makes doShow start again from the first ad.
            activity.currAdsIndex = 0
            activity.doShow()
        } else if (action == "action_standBy_byuplay") {
            // This branch reverses a card read: the read-card flag is cleared, the standby image
            // and float layout are shown, and the uplay thread is restarted. Business ads are then
            // re-enabled before doShow.
            activity.uplay!!.setisReadCard(false)
            (activity.findViewById<View>(R.id.ReadCardView) as FrameLayout).visibility = View.GONE
            (activity.findViewById<View>(R.id.standbyImage) as MyImageView).visibility = View.VISIBLE
            (activity.findViewById<View>(R.id.playView) as LinearLayout).visibility = View.GONE
            activity.floatLayout!!.visibility = View.VISIBLE
            activity.uplay!!.UplayThread()
            activity.currAdsIndex = 0
            activity.isBusinessAD = true
            activity.noReadCard = true
            activity.doShow()
        } else if (action == "action_get_info") {
            activity.initInfoData()
        } else if (action == activity.VISIBLE_PLAYVIEW) {
            if (Uplay.isPlayVideo || Uplay.isPlayPhoto) {
                // Volume is readVolum scaled to 15 percent with integer division, so 100 gives 15
                // and 50 gives 7. It is applied only while video or photo playback is flagged.
                activity.uplay!!.setVoice(activity.configinfo!!.readVolum!!.toInt() * 15 / 100)
            }
            (activity.findViewById<View>(R.id.playView) as LinearLayout).visibility = View.VISIBLE
            (activity.findViewById<View>(R.id.standbyImage) as MyImageView).visibility = View.GONE
            (activity.findViewById<View>(R.id.ReadCardView) as FrameLayout).visibility = View.GONE
        } else if (action == activity.PATH_ACTION) {
            activity.noReadCard = false
            activity.uplay!!.UsbAction(intent)
            // When uplay reports the current time outside its window after handling the intent,
            // noReadCard goes back to true.
            if (!activity.uplay!!.isInTime) {
                activity.noReadCard = true
            }
        } else if (action == activity.USB_REMOVE) {
            // The camera preview is rebuilt in the same way as on a failed camera check, before
            // USB playback is stopped.
            activity.findViewById<LinearLayout>(R.id.camera_preview).removeView(activity.mCameraSurPreview)
            activity.mCameraSurPreview?.destoryCamera()
            activity.mCameraSurPreview = null
            activity.mCameraSurPreview = CameraSurfacePreview(context, activity.mHandler)
            activity.findViewById<LinearLayout>(R.id.camera_preview).addView(activity.mCameraSurPreview)
            (activity.findViewById<View>(R.id.playView) as LinearLayout).visibility = View.GONE
            Uplay.isPlay = false
            activity.uplay!!.UsbRemove()
            // sendBroadcast is asynchronous, so any standby handling happens after this branch
            // finishes and the name text is cleared.
            activity.sendBroadcast(Intent("action_standBy"))
            (activity.findViewById<View>(R.id.textView_name) as TextView).text = ""
        } else if (action == "action_config") {
            Log.i("NetWorkUtil", "U更新配置文件1" + activity.configinfo)
            // On the worker thread, the task runs to completion first. The config is then applied,
            // the activity re-initialised, and ad data loaded before doShow, in that order.
            activity.executorThread.execute(Runnable {
                ActivityBroadcastReceiverTask(this).run()
                AkConfig.setConfigForm(activity.configinfo)
                activity.init()
                Log.i("NetWorkUtil", "U更新配置文件2" + activity.configinfo)
                activity.initADData()
                activity.doShow()
            })
        } else if (action == "action_refresh_readCardAD") {
            // Ad data for the card screen is reloaded on the executor.
            activity.executorThread.execute(activity.InitADDataThread)
        }

        // The center view is created lazily, the first time the network is found to be down. When
        // the network is up, it is hidden only if it already exists.
        if (NetWorkUtil.isNetworkAvailable(context)) {
            if (activity.center_layout != null) {
                activity.center_layout!!.visibility = View.GONE
            }
            Log.i("NetWorkUtil", "===状态===有网络了")
        } else {
            if (activity.center_layout == null) {
                activity.createCenterView()
            }
            activity.center_layout!!.visibility = View.VISIBLE
            Log.i("NetWorkUtil", "===状态===没网络了")
        }
    }
}
