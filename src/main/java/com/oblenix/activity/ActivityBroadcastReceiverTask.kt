/*
 * Pushes the latest ConfigTaskManager config into the receiver's activity and its uplay player,
 * then either ends a waiting playback or starts normal playback.
 */
package com.oblenix.activity

import android.util.Log

import com.oblenix.bassfunction.ConfigTaskManager

internal class ActivityBroadcastReceiverTask(private val receiver: ReadCardInfoThirdActivityReceiver) : Runnable {
    override fun run() {
        receiver.activity.configinfo = ConfigTaskManager.info
        //设置uplay配置信息
        receiver.activity.uplay!!.info = receiver.activity.configinfo
        // Volume uses integer math: readVolum 60 gives 60*15/100 = 9, and 50 gives 7 because the
        // remainder is dropped.
        receiver.activity.uplay!!.setVoice(receiver.activity.configinfo!!.readVolum!!.toInt() * 15 / 100)
        if (receiver.activity.uplay!!.isWait) {
            receiver.activity.uplay!!.stopwaitMediaPlay()
            receiver.activity.waitingAnimSet()
            receiver.activity.isBusinessAD = true
        } else {
            receiver.activity.uplay!!.uplayStart()
            Log.i("NetWorkUtil", "U更新配置文件开始播放")
        }
    }
}
