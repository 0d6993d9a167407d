/*
 * Speaks one queued message per call. run() checks TaskService.queue and records in the shared
 * isQueueRead flag whether there is work. When TaskService.speeking is set, it speaks the head
 * entry with its optional code and command and then removes it.
 */
package com.oblenix.timer.task

import android.util.Log
import com.oblenix.net.service.TaskService
import com.oblenix.util.SharePreferenceUtil

class QueueReadTask(private val sp: SharePreferenceUtil) {

    fun run() {

        // A missing or empty queue clears the flag and returns at once, without the 100 ms sleep.
        if (TaskService.queue == null || TaskService.queue!!.size <= 0) {
            Log.i("QUeueReadTask","队列报读==无数据==线程休眠")
            isQueueRead=false
            return
        }
        isQueueRead = true
        if (TaskService.speeking) {
            // peek leaves the entry queued until speak returns, so if speak throws the entry stays
            // at the head.
            val map = TaskService.queue!!.peek()

            if (map != null) {
                val str = map["words"].toString()
                var code: String? = null
                var command: ByteArray? = null

                // Both null and an empty string count as no command; any other value must be a
                // ByteArray or the cast throws.
                if (map["command"] != null && map["command"] != "") {
                    command = map["command"] as ByteArray
                }
                if (map["code"] != null && map["code"] != "") {
                    code = map["code"].toString()
                    sp.readMode
                }

                Log.i("QUeueReadTask", "队列报读==========$code\n$command")
                if (code == null && command == null) {
                    TaskService.speak(str, null, null)
                } else {
                    TaskService.speak(str, code, command)
                }

                TaskService.queue!!.remove(map)

            }

        }
        // The pause also runs when speeking is false, which spaces out repeated calls while the
        // queue still holds entries.
        Thread.sleep(100)
    }

    fun destroy() {
        isQueueRead = false
    }


    companion object {
        /**
         * Shared by all instances; destroy() only clears it and does not stop a run already in
         * progress.
         */
        var isQueueRead = false
    }
}
