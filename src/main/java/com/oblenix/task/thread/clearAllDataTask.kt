/*
 * Runs on its own thread to wipe this app's local data and report progress to a remote status
 * service. The constructor loads the properties helper and the base directory path. run() builds
 * three status requests for this task and device (codes "2", "3" and "4") and sends the first. It
 * then clears caches, tables, preferences, files and picture folders. On success it sends the
 * finished status and calls checkInitData(); an exception during cleanup sends the error status
 * instead.
 */
package com.oblenix.task.thread

import android.content.Context
import android.util.Log

import com.oblenix.activity.R
import com.oblenix.bassfunction.CheckInitData
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.ReadProperties
import com.oblenix.util.DataCleanManager
import com.oblenix.util.LogUtil

internal class clearAllDataTask(internal var taskid: String, internal var taskFunction: String, private val context: Context, private val checkInitData: CheckInitData, val macTex: String) : Thread() {
    private val TAG = clearAllDataTask::class.java.simpleName
    private var properties: ReadProperties? = null
    /**
     * These three are assigned only at the start of run(), so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var updateStatusExc: String
    internal lateinit var updateStatusFin: String
    internal lateinit var updateStatusErr: String
    private var dirPath = ""

    init {
        init()
    }

    private fun init() {
        properties = ReadProperties.getInstance(context)
        dirPath = context.resources.getString(R.string.dir_path)
    }

    override fun run() {
        //返回到正在执行的远程服务
        updateStatusExc = properties!!.connect(null, "UpdateStatus", "2", macTex, taskid, null)
        updateStatusFin = properties!!.connect(null, "UpdateStatus", "3", macTex, taskid, null)
        updateStatusErr = properties!!.connect(null, "UpdateStatus", "4", macTex, taskid, null)
        // This request is sent outside the try, so only the steps below can lead to the error
        // status.
        InternetService.executeGetRequest(updateStatusExc)
        //返回到服务器任务开始执行
        try {
            LogUtil.write2File("执行本地数据删除操作", context)
            Log.i(TAG, "执行本地数据删除操作")
            DataCleanManager.cleanInternalCache(context)
            DataCleanManager.cleanExternalCache(context)
            DataCleanManager.cleanTableData(context)
            DataCleanManager.cleanSharedPreference(context)
            DataCleanManager.cleanFiles(context)
            val standbyPic = dirPath + "StandbyImg"
            val takePic = dirPath + "TakePictures"
            val headImg = dirPath + "HeadImg"
            DataCleanManager.cleanApplicationData(context, standbyPic, headImg)
            DataCleanManager.deleteFolderFile(takePic, false)
            LogUtil.write2File("执行清除任务后===MAC===$macTex", context)
            Log.i(TAG, "执行清除任务后===MAC===$macTex")
            //返回到任务执行完毕服务
            InternetService.executeGetRequest(updateStatusFin)
            // This runs only after the finished status is sent, so if it throws, the catch sends
            // the error status as well.
            checkInitData.checkInitData()
        } catch (e: Exception) {
            InternetService.executeGetRequest(updateStatusErr)
        }

    }

}
