/*
 * Schedules the app's recurring background jobs on one shared scheduled pool of 10 threads. Each
 * method wraps a call to its job in a BaseTimerTask with a fixed period in milliseconds and starts
 * it at once with no initial delay. Memory and photo checks run daily, the send job runs every 10
 * seconds, the queue read every second, uploaded-record deletion every minute, and MyTask at a
 * period read from preferences. destroy() shuts the pool down and cancels every stored schedule.
 * After that, any start call is rejected by the pool.
 */
package com.oblenix.timer.task

import android.content.Context

import com.oblenix.db.service.CheckRecordsService
import com.oblenix.util.SharePreferenceUtil

import java.util.TimerTask
import java.util.concurrent.Executors

class ATimerTaskFace {
    private var checkmemory: BaseTimerTask? = null
    private var clearPhotos: BaseTimerTask? = null
    private var sendRecordAnd: BaseTimerTask? = null
    private var queueRead: BaseTimerTask? = null
    private var clearRecordTask: BaseTimerTask? = null
    private var myTasktime: BaseTimerTask? = null

    /**
     * All six jobs share these threads. With fixed-rate scheduling, a run that outlasts its period
     * delays the next run rather than overlapping it.
     */
    private val pool = Executors.newScheduledThreadPool(10)

    private var checkMemoryTask: CheckMemoryTask? = null
    private var clearPhotosTask: ClearPhotosTask? = null
    private var sendRecordAndPicTask: SendRecordAndPicTask? = null
    private var queueReadTask: QueueReadTask? = null
    private var myTask: MyTask? = null

    fun checkMemoryTask(context: Context) {
        if (checkMemoryTask == null) {
            // The worker is created only on the first call, so later calls keep the first Context.
            checkMemoryTask = CheckMemoryTask(context)
        }
        // 1000.toLong() converts first, so the product is a Long: 24*60*60*1000 = 86,400,000 ms,
        // one day.
        checkmemory = BaseTimerTask(24 * 60 * 60 * 1000.toLong(), object : TimerTask() {
            override fun run() {
                checkMemoryTask!!.run()
            }
        })
        checkmemory!!.start(pool)
    }

    fun clearPhotosTask(context: Context, checkRecordService: CheckRecordsService) {
        if (clearPhotosTask == null) {
            clearPhotosTask = ClearPhotosTask(context, checkRecordService)
        }
        clearPhotos = BaseTimerTask((24 * 60 * 60 * 1000).toLong(), object : TimerTask() {
            override fun run() {
                clearPhotosTask!!.run()
            }
        })
        clearPhotos!!.start(pool)
    }

    fun queueReadTask(sp: SharePreferenceUtil) {
        if (queueReadTask == null) {
            queueReadTask = QueueReadTask(sp)
        }
        // The period is 1000 ms, and the first read runs immediately.
        queueRead = BaseTimerTask(1000.toLong(), object : TimerTask() {
            override fun run() {
                queueReadTask!!.run()
            }
        })
        queueRead!!.start(pool)
    }

    fun sendRecordAndPicTask(context: Context) {
        if (sendRecordAndPicTask == null) {
            sendRecordAndPicTask = SendRecordAndPicTask(context)
        }
        sendRecordAnd = BaseTimerTask((10 * 1000).toLong(), object : TimerTask() {
            override fun run() {
                sendRecordAndPicTask!!.run()
            }
        })
        sendRecordAnd!!.start(pool)
    }

    fun clearRecordTask(checkRecordService: CheckRecordsService) {
        // No worker object is kept for this job; each minute the TimerTask calls deleteAllUploaded
        // on the service passed in.
        clearRecordTask = BaseTimerTask((60 * 1000).toLong(), object : TimerTask() {
            override fun run() {
                checkRecordService.deleteAllUploaded()
            }
        })
        clearRecordTask!!.start(pool)
    }

    fun myTask(context: Context, sp: SharePreferenceUtil) {
        if (myTask == null) {
            myTask = MyTask(context)
        }
        // The period is read once here, so a later change to heartSpeedTime applies only after
        // this is called again, which replaces the earlier schedule. It must be above zero or
        // scheduling throws.
        myTasktime?.stop()
        myTasktime = BaseTimerTask(sp.heartSpeedTime.toLong(), object : TimerTask() {
            override fun run() {
                myTask!!.run()
            }
        })
        myTasktime!!.start(pool)
    }

    /**
     * 回收所有的线程池中的线程
     */
    fun destroy() {
        // shutdownNow interrupts running jobs and drops pending runs. The stop calls then cancel
        // each future and TimerTask, and the null checks skip jobs that were never started.
        pool.shutdownNow()
        if (checkmemory != null) {
            checkmemory!!.stop()
        }
        if (clearPhotos != null) {
            clearPhotos!!.stop()
        }
        if (queueRead != null) {
            queueRead!!.stop()
        }
        if (sendRecordAnd != null) {
            sendRecordAnd!!.stop()
        }
        if (clearRecordTask != null) {
            clearRecordTask!!.stop()
        }
        if (myTasktime != null) {
            myTasktime!!.stop()
        }
    }
}
