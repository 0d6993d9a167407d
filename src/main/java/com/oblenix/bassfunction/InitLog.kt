/*
 * Uploads log files once from a background thread at set times of day. initLog makes sure a log
 * directory exists under SDPATH, names a log file when that directory is empty, and starts
 * logRunnable. The runnable reads the clock every twenty minutes, and the first time it falls
 * inside a window it calls uploadLogFile once and ends. uploadLogFile sends each file of the
 * resource-named log directory as its own multipart POST and deletes a file only when the server
 * answers 200 with the body OK. destroy clears flag, which ends the loop at its next check.
 */
package com.oblenix.bassfunction

import android.content.Context
import android.util.Log
import com.oblenix.activity.R
import com.oblenix.util.DataConstants
import com.oblenix.util.SharePreferenceUtil
import org.apache.commons.httpclient.HttpClient
import org.apache.commons.httpclient.HttpStatus
import org.apache.commons.httpclient.methods.PostMethod
import org.apache.commons.httpclient.methods.multipart.FilePart
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity
import org.apache.commons.httpclient.methods.multipart.Part
import org.apache.commons.httpclient.params.HttpMethodParams
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class InitLog(private val sp: SharePreferenceUtil, private val context: Context) {

    /**
     * Stays null unless initLog finds the log directory empty or unreadable.
     */
    private var logFile: File? = null
    private val SDPATH = "/sdcard"
    // Each instance's upload thread has its own flag, so destroying an old instance does not stop
    // a new one's thread.
    @Volatile
    private var flag = true


    internal var logRunnable: Runnable = object : Runnable {

        override fun run() {
            // HHmm turns the time into a number for plain range checks: 14:35 becomes 1435, and
            // 07:05 becomes 705 once parseInt drops the leading zero.
            val sdf = SimpleDateFormat("HHmm")// 设置日期格式

            while (flag) {
                val now = Integer.parseInt(sdf.format(Date()))
                Log.i(TAG, "now时间" + now)
                // The ranges are inclusive: 07:00–07:30, 08:30–09:30, 14:30–17:30 and 18:30–19:00.
                if (now in 700..730 || now in 830..930 || now in 1430..1730 || now in 1830..1900) {
                    uploadLogFile(context)
                    // The thread ends after this one upload pass, even if some files were not
                    // accepted; those files stay on disk.
                    break
                }

                // An interrupt only cuts the sleep short, and the loop then checks flag and the
                // clock again.
                try {
                    Thread.sleep((20 * 60 * 1000).toLong())
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }


        }
    }

    fun initLog() {
        val sdf = SimpleDateFormat("yyyyMMdd-HH_mm_ss")// 设置日期格式
        var logPath = SDPATH
        logPath += "/log"
        val file = File(logPath)

        if (!file.exists()) {
            file.mkdir()
        }

        val files = file.listFiles()

        // A null from listFiles, for a path that cannot be listed, is handled the same as an empty
        // directory.
        if (files == null || files.size <= 0) {
            // The name joins sp.mac with the start time in yyyyMMdd-HH_mm_ss form and ends in
            // .txt.
            logFile = File(logPath + "//AnkeC" + sp.mac + sdf.format(Date()) + ".txt")
            // A directory already at that path is removed here, and File.delete removes a
            // directory only if it is empty.
            if (logFile!!.isDirectory)
                logFile!!.delete()

        }

        // Each call starts another thread, and all of them share this instance's flag.
        Thread(logRunnable).start()
    }


    fun uploadLogFile(context: Context) {
        Log.i(TAG, "我来上传日志")
        // The upload directory comes from a string resource plus log, not from SDPATH.
        val logDirPath = context.resources.getString(R.string.dir_path) + "log"
        val file = File(logDirPath)
        val files = file.listFiles()
        if (files != null && files.size > 0) {
            for (i in files.indices) {
                val f = files[i]
                // Each file gets its own PostMethod and HttpClient, so one failure does not affect
                // the next file.
                val filePost = PostMethod(DataConstants.UPLOADLOG)

                try {
                    println("日志名称：--------------" + f.name)
                    val parts = arrayOfNulls<Part>(1)

                    parts[0] = FilePart(f.name, f)

                    filePost.setRequestEntity(
                        MultipartRequestEntity(parts, filePost.params)
                    )
                    val client = HttpClient()
                    // Connecting times out after 20 seconds; no read timeout is set here.
                    client.httpConnectionManager.params.connectionTimeout = 20000
                    client.params.setParameter(
                        HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8"
                    )
                    val status = client.executeMethod(filePost)
                    if (status == HttpStatus.SC_OK) {
                        // The body must be exactly OK; a 200 response with any other body keeps
                        // the file and logs nothing.
                        if (filePost.responseBodyAsString == "OK") {
                            files[i].delete()
                            Log.i(TAG, "上传日志成功")
                        }
                    } else {
                        Log.i(TAG, "上传日志失败")
                    }

                } catch (e: Exception) {
                    // An exception on one file is logged, and the loop goes on to the next file.
                    Log.i(TAG, "上传日志失败2")
                    e.printStackTrace()

                } finally {
                    // The connection is released for every file, whether the upload succeeded or
                    // failed.
                    filePost.releaseConnection()
                }

            }

        }


    }


    fun destroy() {
        flag = false
    }

    companion object {

        private val TAG = "InitLog"
    }


}
