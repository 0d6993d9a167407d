/*
 * Uploads locally stored card-swipe records and their photos to a server when the device has a
 * network connection. run() checks connectivity, sends a refresh broadcast, then calls
 * SendRecordJob and then UploadPicJob on the same thread, so photo uploads start only after the
 * record batch has finished. SendRecordJob posts every pending record in one request, and
 * UploadPicJob posts each pending photo on its own. Each step records its outcome through
 * CheckRecordsService. The database behind that service is the only state the jobs share, so a
 * failed run leaves rows pending for the next call to run().
 */
package com.oblenix.timer.task

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.oblenix.db.service.CheckRecordsService
import com.oblenix.net.service.InternetService
import com.oblenix.other.service.ReadProperties
import com.oblenix.util.DataConstants
import com.oblenix.util.LogUtil
import com.oblenix.util.NetWorkUtil
import com.oblenix.util.SharePreferenceUtil
import com.oblenix.utils.domain.CheckRecrds

import java.io.File
import java.net.HttpURLConnection

import org.apache.commons.httpclient.HttpClient
import org.apache.commons.httpclient.methods.PostMethod
import org.apache.commons.httpclient.methods.multipart.FilePart
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity
import org.apache.commons.httpclient.methods.multipart.Part
import org.apache.commons.httpclient.params.HttpMethodParams

class SendRecordAndPicTask(private val context: Context) {

    private val TAG = "SendRecordAndPicTask"
    private val properties = ReadProperties.getInstance(context)
    private val sp = SharePreferenceUtil.getInstance(context)
    private val checkRecordService = CheckRecordsService(context)

    /**
     * Read once when the object is built, so a MAC saved to preferences later is not seen by this
     * instance.
     */
    private var macTex = sp.mac
	
	
	private var allList: List<CheckRecrds>? = null
	
    fun run() {
        Log.i(TAG, "上传刷卡记录=====有网络吗？")
        Log.i(TAG, "所有刷卡记录===" + checkRecordService.selectAllRecord().size)
        allList = checkRecordService.selectAllNeedUploadRecord("0")
        
        // Without a network neither job runs and no row changes state, so pending records and
        // photos wait for a later run.
        if (NetWorkUtil.isNetworkAvailable(context)) {
        	// Sent on every connected run, even when nothing is pending.
        	context.sendBroadcast(Intent("action_refresh_center_layout"))
            Log.i(TAG, "上传刷卡=====有网络")
            Log.i("NetWorkUtil", "===状态===有网络了")
            SendRecordJob()
            UploadPicJob()
        } else {
            Log.i(TAG, "网络无连接==上传刷卡记录、刷卡拍照的任务")
        }
    }
    
    
    /**
     * 上传刷卡拍照文件
     * */
    fun UploadPicJob() {
        Log.i(TAG, "上传拍照==============")
        // An empty result skips the photo pass entirely.
        val checkRecrdsLists = checkRecordService.selectUpFile("0")
        Log.i(TAG, "需上传拍照的有================" + checkRecrdsLists.size + "   ")
        if (checkRecrdsLists.size > 0) {
            Log.i(TAG, "上传刷卡拍照==记录数" + checkRecrdsLists.size)
            LogUtil.write2File("待上传刷卡拍照记录数据，条数==============" + checkRecrdsLists.size, context)
            uploadPicFile(context, checkRecrdsLists)
        }
    }
    
    /**
     * 上传刷卡记录
     * */
    fun SendRecordJob() {
        var res: String?
        val URL = properties.connect(null, "AndroidAddRecord", null, null, null, null)
        Log.i(TAG, "上传刷卡记录==总共有多少条记录：" + checkRecordService.selectAllRecord().size)
        // Every record matching "0" goes into a single request, so one failed request leaves the
        // whole batch pending.
        val checkRecrdsList = checkRecordService.find("0")
        Log.i(TAG, "上传刷卡记录==总共有多少条记录：" + checkRecrdsList.size)
        if (checkRecrdsList != null && checkRecrdsList.size > 0) {
            Log.i(TAG, "上传刷卡记录==记录数" + checkRecrdsList.size)
            // 本地记录需要上传至服务器 & 将数据上传服务器
            res = InternetService.uploadRecordData(macTex, checkRecrdsList, URL)
            // Any reply that contains "true" anywhere counts as success. A null or empty reply
            // counts as failure and leaves all rows unmarked for a resend.
            if (!TextUtils.isEmpty(res) && res!!.contains("true")) {
                LogUtil.write2File("上传刷卡记录数据，条数==========" + checkRecrdsList.size, context)
                // Rows are marked only after a successful reply, so records are never marked
                // uploaded without a confirming response.
                checkRecordService.updateIsUpload(checkRecrdsList)
                // This relies on the component order of CheckRecrds. Fields 2, 3 and 4 are taken
                // as cardno, retime and name.
                for ((_, cardno, retime, name) in checkRecrdsList) {
                    LogUtil.write2File("$name  $cardno  $retime", context)
                    Log.i(TAG, "$name  $cardno  $retime")
                }
            } else {
                Log.i(TAG, "上传刷卡记录==上传失败")
            }
        }
    }
    
    
    /**
     * 上传刷卡所拍照片
     */
    fun uploadPicFile(context: Context,
    		checkRecrds: ArrayList<CheckRecrds>) {
        val recordsNeedUpFile = checkRecrds.size
        // Each record is handled on its own, so one record's failure does not stop the others
        // unless an exception escapes before the try.
        for (i in 0 until recordsNeedUpFile) {
            Log.i(TAG, "需上传的刷卡拍照记录id==========photo========" + checkRecrds[i].id + " "
                    + "  " + checkRecrds[i].photo)
            val photo = checkRecrds[i].photo
            // A record with no photo path is cleared through updateIsNeedUp as if it were done, so
            // it is never retried.
            if (photo == null) {
                Log.i(TAG, "上传刷卡拍照===========图片路径不存在")
                Log.i(TAG, "上传刷卡拍照==图片路径不存在==删除记录")
                checkRecordService.updateIsNeedUp(checkRecrds[i].id!!)
                LogUtil.write2File("刷卡拍照==不存在  " + checkRecrds[i].name + " "
                        + checkRecrds[i].cardno, context)
                continue
            }

            val file = File(photo)
            if (file.exists()) {
                // The record is marked as in progress before any network call.
                checkRecordService.updateIsInUp(checkRecrds[i].id!!)
                val httpclient: HttpClient
                val filePost: PostMethod
                // The name runs from after the first "_" anywhere in the path to before the last
                // four characters. For example, "/p/12_ab.jpg" gives "ab". An underscore in a
                // directory name would also match here.
                if (photo.contains("_")) {
                    filePost = PostMethod(DataConstants.UPLOADPIC + "fileName="
                            + photo.substring(photo.indexOf("_") + 1, photo.length - 4))
                } else {
                    // This takes the 13 characters before a 4-character extension, so the path
                    // must be at least 17 characters long. A shorter path throws here, before the
                    // try, which ends the loop with this record already marked by updateIsInUp.
                    filePost = PostMethod(DataConstants.UPLOADPIC + "fileName="
                            + photo.substring(photo.length - 17, photo.length - 4))

                    Log.i(TAG, "无姓名的图片==" + photo.substring(photo.length - 17, photo.length - 4))
                }
                try {

                    Log.i(TAG, "刷卡拍照---照片名称：--------------" + file.name)
                    val part = arrayOfNulls<Part>(1)
                    // The upload is a multipart body with one part, named after the file's own
                    // name.
                    part[0] = FilePart(file.name, file)
                    filePost
                            .requestEntity = MultipartRequestEntity(part, filePost.params)
                    // 设置连接时间
                    httpclient = HttpClient()
                    // A connection timeout of 20000 ms, that is 20 seconds, applies to this
                    // client.
                    httpclient.httpConnectionManager.params.connectionTimeout = 20000

                    // 设置编码
                    httpclient.params.setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8")

                    // executeMethod returns the HTTP status code. The response body is read
                    // afterwards, before the connection is released.
                    val status = httpclient.executeMethod(filePost)
                    
                    if (status == HttpURLConnection.HTTP_OK) {
                        Log.i(TAG, filePost.responseBodyAsString )
                        // Only an exact "OK" body clears the record and deletes the photo. A 200
                        // with any other body sets the record for a retry, as a failed status does.
                        if ((filePost.responseBodyAsString == "OK"))
                        {
                            LogUtil.write2File("刷卡拍照==上传成功  " + checkRecrds[i].name + " "
                                    + checkRecrds[i].cardno, context)
                            checkRecordService.updateIsNeedUp(checkRecrds[i].id!!)

                            Log.i(TAG, "上传刷卡拍照==成功==删除记录")

                            file.delete()
                            Log.i(TAG, "需上传的刷卡拍照============照片上传成功")
                        } else {
                            checkRecordService.updateIsReNeedUp(checkRecrds[i].id!!)
                            Log.i(TAG, "需上传的刷卡拍照============照片上传失败")
                        }
                    } else {
                        // A status other than 200 sets the record for another attempt and keeps
                        // the photo file.
                        checkRecordService.updateIsReNeedUp(checkRecrds[i].id!!)
                        Log.i(TAG, "需上传的刷卡拍照============照片上传失败")
                        LogUtil.write2File("刷卡拍照==上传失败  " + checkRecrds[i].name + " "
                                + checkRecrds[i].cardno, context)
                    }
                } catch (e: Exception) {
                    // Any exception during the request, such as an I/O failure, also sets the
                    // record for a retry.
                    checkRecordService.updateIsReNeedUp(checkRecrds[i].id!!)
                    e.printStackTrace()
                } finally {
                    // Runs on every path through the try, so the connection is always released
                    // once the request has been built.
                    filePost.releaseConnection()
                }
            } else {
                Log.i(TAG, "上传刷卡拍照===========图片文件不存在")
                Log.i(TAG, "上传刷卡拍照==图片不存在==删除记录")
                // A path that points to no file is cleared as done, the same as a null path, so it
                // is not retried.
                checkRecordService.updateIsNeedUp(checkRecrds[i].id!!)
                LogUtil.write2File("刷卡拍照==不存在  " + checkRecrds[i].name + " "
                        + checkRecrds[i].cardno, context)
            }
        }
    }

}
