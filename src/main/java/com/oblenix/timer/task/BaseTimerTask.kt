package com.oblenix.timer.task

import java.util.TimerTask
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class BaseTimerTask(private val time: Long, private val task: TimerTask?) {



    fun start(pool: ScheduledExecutorService) {
        // Fixed rate never overlaps runs. An exception in one run stops all later ones.
        pool.scheduleAtFixedRate(task!!, 0, time, TimeUnit.MILLISECONDS)
    }


    fun stop() {
        task?.cancel()
    }

}
