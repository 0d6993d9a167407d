/*
 * Runs a version-upgrade task. It reports status "2", hands the download URL to UpdateVersion,
 * then reports "3" once down(sp) returns. It reports "4" when url is null or an exception is
 * thrown.
 */
package com.oblenix.task.thread

import android.content.Context
import android.util.Log
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.ReadProperties
import com.oblenix.updateversion.UpdateVersion
import com.oblenix.util.SharePreferenceUtil

/**
 * 版本升级工作线程
 * @param taskid
 * @param url
 * @param context 上下文
 * @param sp 系统配置类
 */
class UpdateVersionTask
(
        private val taskid: String,
        private val url: String?,
        private val context: Context?,
        private val sp: SharePreferenceUtil?) : Thread() {
    private var macTex = ""
    internal lateinit var updateStatusExc: String
    internal lateinit var updateStatusFin: String
    internal lateinit var updateStatusErr: String
    private var properties: ReadProperties? = null

    // properties and macTex are filled only when context and sp are non-null; otherwise they keep
    // their initial values.
    init {
        if (context != null)
            properties = ReadProperties.getInstance(context)
        if (sp != null)
            macTex = sp.mac
    }

    override fun run() {
        this.updateStatusExc = properties!!.connect(null, "UpdateStatus", "2", macTex, taskid, null)
        this.updateStatusFin = properties!!.connect(null, "UpdateStatus", "3", macTex, taskid, null)
        this.updateStatusErr = properties!!.connect(null, "UpdateStatus", "4", macTex, taskid, null)
        Log.i("TaskService", "进入更新版本的线程")
        InternetService.executeGetRequest(updateStatusExc)
        try {
            if (url != null) {
                // UpdateVersion receives taskid and updateStatusFin along with the URL and
                // context.
                UpdateVersion.getInstance(url, taskid, updateStatusFin, context).down(sp)
                InternetService.executeGetRequest(updateStatusFin)//不管升级失败,都返回完成
            } else {

                InternetService.executeGetRequest(updateStatusErr)
            }
        } catch (e: Exception) {
            // This catches exceptions from down() and from the completion request, and reports
            // status "4".
            InternetService.executeGetRequest(updateStatusErr)
        }

    }
}
