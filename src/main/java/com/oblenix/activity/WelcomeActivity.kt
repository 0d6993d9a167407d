/*
 * Shows a full-screen welcome screen with a progress dialog, counts down on a background thread,
 * then opens ReadCardInfoThirdActivity and finishes. The countdown thread posts messages to a
 * main-thread handler: what 0 updates the dialog title with the remaining count, and what 1 closes
 * the dialog and switches screens. At the same time, a second thread removes one package through a
 * root shell if it is installed. onDestroy interrupts the countdown and drops queued messages, so
 * no screen switch happens after the activity is gone.
 */
package com.oblenix.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Process
import android.view.Window
import android.view.WindowManager
import com.oblenix.util.ProgressDlgUtil
import java.io.DataOutputStream
import java.io.File
import java.io.FileFilter
import java.util.regex.Pattern

class WelcomeActivity : TouchActivity() {

    private var welcomeThread: WelcomeThread?=null

    /**
     * Starts at 5 and is decremented after each 1-second sleep, so the title shows 4, 3, 2, 1 and
     * the screen switches at 0, about five seconds in.
     */
    private var i = 5


    @SuppressLint("HandlerLeak")
    private val handler = object : Handler(){

        override fun handleMessage(msg: Message) {
            when(msg.what){
                0 -> {
                    ProgressDlgUtil.setProgressTitle(i)
                }

                1 -> {
                   ProgressDlgUtil.stopProgressDlg()
                    startActivity(Intent(this@WelcomeActivity,ReadCardInfoThirdActivity::class.java))
                    finish()
                }

            }
        }
    }

    /**
     * Counts the sysfs entries named cpu0 through cpu9, so at most ten. If the listing is null or
     * throws, the exception is caught and 2 is returned.
     */
    private val numCores: Int
        get() = try {
            val dir = File("/sys/devices/system/cpu/")
            val files = dir.listFiles(FileFilter { pathname ->
                //Check if filename is "cpu", followed by a single digit number
                Pattern.matches("cpu[0-9]", pathname.name)
            })
            files.size
        } catch (e: Exception) {
            2
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_welcome)
        ProgressDlgUtil.showProgressDlg(this)
        // The run scope function calls start(), so the check and uninstall run on a new thread,
        // off the main thread.
        UnInstallThread().run { start() }
        startService()
        welcomeThread = WelcomeThread()
        welcomeThread!!.start()


    }


    inner class UnInstallThread: Thread(){
        override fun run() {
            if (isPackageInstalled("com.way.ftp")) {
                uninstall(" pm uninstall -k com.way.ftp")
            }
        }
    }

    /**
     * check whether the given package is installed
     */
    private fun isPackageInstalled(pkgName: String?): Boolean {
        // Null or empty names return false without querying the package manager.
        if (pkgName == null || pkgName == "") {
            return false
        }
        try {
            // The returned info is ignored; only whether NameNotFoundException is thrown decides
            // the result.
            packageManager.getPackageInfo(pkgName,
                    PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }

    fun uninstall(cmd: String): Int {
        try {
            // Commands are fed to a su shell through its standard input. The shell's exit code is
            // returned, or -1 if any step throws.
            val localProcess = Runtime.getRuntime().exec("su")

            val localOutputStream = localProcess.outputStream
            val localDataOutputStream = DataOutputStream(localOutputStream)
            localDataOutputStream.writeBytes("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n");
            localDataOutputStream.writeBytes(cmd + "\n")
            localDataOutputStream.flush();
            // The shell keeps reading input until told to exit, so without this line waitFor would
            // block.
            localDataOutputStream.writeBytes("exit\n");
            localDataOutputStream.flush();
            localProcess.waitFor()

            return localProcess.exitValue()
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }

    }


    @SuppressLint("NewApi")
    override fun onDestroy() {
        ProgressDlgUtil.stopProgressDlg()
        super.onDestroy()
        welcomeThread?.interrupt()
        // Drops a queued what 1, so the next screen is not started after destroy.
        handler.removeCallbacksAndMessages(null)
    }

    fun killOtherAppProcesses() {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcessList = am.runningAppProcesses
        if (appProcessList.size > 0) {
            for (appProcessInfo in appProcessList) {
                // Kills other processes with this package's process name, never the current one.
                if (appProcessInfo.processName == "com.oblenix.activity" && appProcessInfo.pid != Process.myPid()) {
                    Process.killProcess(appProcessInfo.pid)
                }
            }
        }
    }
    private inner class WelcomeThread: Thread(){
        override fun run() {
            while (true){
                try {
                    sleep(1000)
                    i--
                    if (i>0) handler.sendEmptyMessage(0) else break
                } catch (e: InterruptedException) {
                    // onDestroy interrupts the countdown: it ends without opening the main screen.
                    e.printStackTrace()
                    return
                }
            }
            // Reached only through the break when the count hits zero.
            handler.sendEmptyMessage(1)
        }
    }
}
