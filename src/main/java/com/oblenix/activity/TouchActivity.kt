/*
 * Base activity with no-argument startService and stopService helpers that start or stop
 * TaskService and PowerOnService together, each through an explicit intent naming the class.
 */
package com.oblenix.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.oblenix.net.service.TaskService
import com.oblenix.other.service.PowerOnService

/**
 * Base of the screens: starts and stops the background services (card reader, speech, server
 * tasks, power schedule), which nothing else starts.
 */
open class TouchActivity : AppCompatActivity() {

    fun startService() {
        startService(Intent(this, TaskService::class.java))
        startService(Intent(this, PowerOnService::class.java))
    }

    fun stopService() {
        stopService(Intent(this, TaskService::class.java))
        stopService(Intent(this, PowerOnService::class.java))
    }
}
