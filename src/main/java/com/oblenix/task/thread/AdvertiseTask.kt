/*
 * Runs one advertisement task on its own thread. It first reports the task as executing by a GET
 * to an UpdateStatus URL built with type "2". taskFunction then selects the work: 3 replaces the
 * stored ad, 0 and 1 fetch and store new ads, and 2 removes the stored ad and its image. Ads are
 * kept through AdsService, and their images sit under dirPath plus "StandbyImg". On success the
 * server reply to the "3" status URL goes to checkInitData.sendReStand, while any exception leads
 * to a GET of the "4" status URL.
 */
package com.oblenix.task.thread

import android.content.Context
import android.content.Intent
import android.util.Log
import com.oblenix.activity.BaseReadCardActivity
import com.oblenix.activity.R
import com.oblenix.bassfunction.CheckInitData
import com.oblenix.db.service.AdsService
import com.oblenix.net.service.DownLoadFile
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.DataConvert
import com.oblenix.other.service.ReadProperties
import com.oblenix.parse.service.ReadJson
import com.oblenix.utils.domain.Ads
import java.io.File
import java.util.HashMap

class AdvertiseTask(internal var taskid: String, internal var taskFunction: String, internal var taskPtid: String, type: String, private val context: Context, private val adsService: AdsService, private val checkInitData: CheckInitData, private val macTex: String) : Thread() {
    private val TAG = AdvertiseTask::class.java.simpleName
    private val properties: ReadProperties
    internal lateinit var updateStatusErr: String
    internal lateinit var updateStatusFin: String
    internal lateinit var updateStatusExc: String
    private val dirPath: String
    internal var type: String? = null

    init {
        // Getting the instance here initializes ReadProperties' shared state before any connect
        // call in run.
        this.properties = ReadProperties.getInstance(context)
        this.dirPath = context.resources.getString(R.string.dir_path)
    }

    override fun run() {
        Log.i(TAG, "taskid--------------$taskid")

        // These use the six-argument overload with every argument set, so each URL ends
        // "(macTex,taskid,type)", e.g. "(m,42,2)".
        updateStatusExc = properties.connect(null, "UpdateStatus", "2", macTex, taskid, null)
        updateStatusFin = properties.connect(null, "UpdateStatus", "3", macTex, taskid, null)
        updateStatusErr = properties.connect(null, "UpdateStatus", "4", macTex, taskid, null)
        InternetService.executeGetRequest(updateStatusExc)

        if (taskFunction.toInt() == 3) {//覆盖
            try {
                // The five-argument overload orders mac, type, id, so this URL ends
                // "(macTex,1,taskPtid)".
                val `is` = InternetService.executeGetRequest(properties.connect(null, "GetAds", "1",
                    macTex, taskPtid))
                Log.i("李伟", "广告地址:+${properties.connect(null, "GetAds", "1",
                    macTex, taskPtid)}")
                val advertisejson = DataConvert.InputStreamTOString(`is`)
                Log.i(TAG, "advertisejson==>${advertisejson!!}")
                val ads = ReadJson.readAdvertiseJson(advertisejson)
                // The image to delete is named from the first returned ad's guid. An empty list
                // makes ads[0] throw, which the catch below reports with status "4".
                adsService.delete(taskPtid)
                val folder = File(dirPath + "StandbyImg")
                val lrc = File(folder, "" + ads[0]["guid"] + ".jpg")
                // The guard stops a guid containing path segments such as "../" from deleting a
                // file outside StandbyImg.
                if (isInsideFolder(folder, lrc) && lrc.exists()) {
                    lrc.delete()
                }
                insertAds(ads, adsService, taskPtid)
            } catch (e: Exception) {
                InternetService.executeGetRequest(updateStatusErr)
            }

        } else if (taskFunction.toInt() == 0) {//新增
            try {
                val `is` = InternetService.executeGetRequest(properties.connect(null, "GetAds", "1",
                    macTex, taskPtid))
                val advertisejson = DataConvert.InputStreamTOString(`is`)
                Log.i(TAG, "advertisejson==>${advertisejson!!}")

                val ads = ReadJson.readAdvertiseJson(advertisejson)

                insertAds(ads, adsService, taskPtid)
            } catch (e: Exception) {
                InternetService.executeGetRequest(updateStatusErr)
            }

        } else if (taskFunction.toInt() == 1) {
            Log.i(TAG, "添加学校广告")
            Log.i(TAG, "添加学校广告" + properties.connect(null, "GetAds", "1",
                macTex, taskPtid))
            try {
                val `is` = InternetService.executeGetRequest(properties.connect(null, "GetAds", "1",
                    macTex, taskPtid))
                val advertisejson = DataConvert.InputStreamTOString(`is`)
                Log.i(TAG, "advertisejson==>${advertisejson!!}")
                val ads = ReadJson.readAdvertiseJson(advertisejson)
                insertAds(ads, adsService, taskPtid)
            } catch (e: Exception) {
                InternetService.executeGetRequest(updateStatusErr)
            }

        } else if (taskFunction.toInt() == 2) {
            try {//删除
                // adsService.find is called three times, and each result is re-read with !!, so a
                // null file path throws into the catch.
                if (adsService.find(taskPtid) != null) {
                    val folder = File(dirPath + "StandbyImg")
                    val filePath = adsService.find(taskPtid)!!.file!!
                    // Only the part after the last "/" is kept, e.g. "a/b/c.jpg" gives "c.jpg".
                    val openPosition = adsService.find(taskPtid)!!.file!!.lastIndexOf("/") + 1
                    val fileName = filePath.substring(openPosition)
                    val file = File(folder, fileName)
                    // The database row is removed, and "clear_wait_path" is broadcast, before the
                    // file check. A missing file therefore leaves the row deleted while status "4"
                    // is reported.
                    adsService.delete(taskPtid)
                    context.sendBroadcast(Intent("clear_wait_path"))
                    if (isInsideFolder(folder, file) && file.exists()) {
                        file.delete()
                        val status = DataConvert.InputStreamTOString(InternetService.executeGetRequest(updateStatusFin))
                        checkInitData.sendReStand(status)
                    } else {
                        InternetService.executeGetRequest(updateStatusErr)
                    }
                } else {
                    // A task with no stored ad is still reported as finished.
                    val status = DataConvert.InputStreamTOString(InternetService.executeGetRequest(updateStatusFin))
                    checkInitData.sendReStand(status)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                InternetService.executeGetRequest(updateStatusErr)
            }

        }
    }


    private fun isInsideFolder(folder: File, file: File): Boolean {
        // Canonical paths resolve ".." and symbolic links before the comparison.
        val base = folder.canonicalPath
        val target = file.canonicalPath
        // Appending the separator stops a sibling such as ".../StandbyImg2/x" from matching the
        // base ".../StandbyImg".
        return target.startsWith(base + File.separator)
    }

    /*插入广告*/
    @Throws(Exception::class)
    private fun insertAds(ads: ArrayList<HashMap<String, Any>>, adsService: AdsService, taskPid: String) {
        Log.i(TAG, "插入学校广告")
        for (ad in ads) {

            Log.i(TAG, "插入学校广告===" + ad["url"])

            Log.i(TAG, "插入学校广告===" + adsService.selectUrl(ad["url"].toString()))
            // Only ads for which selectUrl returns false are saved and have their images
            // downloaded.
            if (!adsService.selectUrl(ad["url"].toString())) {
                Log.i(TAG, "插入学校广告=======")
                // Fields read with "as String" throw ClassCastException when a value is null or
                // not a String, while toString() accepts any value. Either failure propagates to
                // run's catch.
                val begtime = ad["begtime"] as String
                val endtime = ad["endtime"].toString()
                val needtimes = ad["needtimes"].toString()
                val url = ad["url"] as String
                val type = ad["type"] as String
                val status = ad["status"] as String
                val isTop = ad["isTop"] as String
                val userroletype = ad["userRoleType"] as String
                val name = ad["name"] as String
                val newAd = Ads(begtime, endtime, needtimes, url, taskPid, type, status, isTop, userroletype, name)
                // The check and delete by task id run before every save in the loop, not once per
                // call.
                if (adsService.find(taskPid) != null) {
                    adsService.delete(taskPid)
                }
                adsService.save(newAd)

                // The image is downloaded at BaseReadCardActivity's width and height into the
                // StandbyImg folder under dirPath.
                DownLoadFile.loadImage(ad["url"].toString(), BaseReadCardActivity.width, BaseReadCardActivity.height, "StandbyImg", dirPath)

            }
        }
        // The finish status is sent once after the loop, even when no ad was new. Its reply is
        // forwarded to sendReStand.
        val status = DataConvert.InputStreamTOString(InternetService.executeGetRequest(updateStatusFin))
        checkInitData.sendReStand(status)
    }

}
