package com.oblenix.timer.task

import java.util.TimerTask
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class BaseTimerTask(private val time: Long, private val task: TimerTask?) {
    private var future: ScheduledFuture<*>? = null


    fun start(pool: ScheduledExecutorService) {
        // Fixed rate never overlaps runs. An exception in one run stops all later ones.
        future = pool.scheduleAtFixedRate(task!!, 0, time, TimeUnit.MILLISECONDS)
    }


    fun stop() {
        // The pool runs the task whatever its TimerTask state, so its schedule is cancelled.
        future?.cancel(false)
        task?.cancel()
    }

}
