/*
 * Removes dated photo folders under TakePictures once a month has passed since each folder's date,
 * along with matching check records. Each folder name is split on "-" into year, month and day.
 * One month is added, and the result is compared as a yyyyMMdd number with today's. Expired
 * folders have their records deleted by a timestamp and are then emptied and removed. A name that
 * fails to parse ends the whole pass through the catch.
 */
package com.oblenix.timer.task

import android.content.Context

import com.oblenix.db.service.CheckRecordsService
import com.oblenix.interfaces.FileOperate
import com.oblenix.util.PathUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ClearPhotosTask(private val context: Context, private val checkRecordService: CheckRecordsService) {

    fun run() {
        try {
            val df = SimpleDateFormat("yyyyMMdd")// 设置日期格式
            val time = Date()
            val todayStr = df.format(time)
            val todayInt = Integer.parseInt(todayStr)
            val dir = File(PathUtil(context).dirPath + "/TakePictures")
            val files = dir.listFiles()
            if (files != null) {
                for (f in files) {
                    if (f.isDirectory) {
                        val fileName = f.name
                        val dates = fileName.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // For example, "2023-12-15" gives mon 13, so year becomes 2024 and nextMon
                        // 1 becomes "01". The cutoff is 20240115, so the folder is removed from
                        // that day on.
                        val mon = Integer.parseInt(dates[1]) + 1
                        val year = if (mon > 12) Integer.parseInt(dates[0]) + 1 else Integer.parseInt(dates[0])
                        val nextMon = if (mon > 12) mon - 12 else mon
                        val nextMonC = if (nextMon.toString().length == 1) "0$nextMon" else nextMon.toString()
                        val cutoffStr = year.toString() + nextMonC + dates[2]
                        val cutoff = Integer.parseInt(cutoffStr)
                        // 当前日期大于移动设备保存的日期进行删除
                        if (todayInt >= cutoff) {
                            // The record timestamp uses the month minus one. "2023-12-15" gives
                            // "2023-11-15 00:00:00", and month "00" wraps to "11" of the previous
                            // year.
                            val prevMon = Integer.parseInt(dates[1]) - 1
                            val fYear = if (prevMon < 0) Integer.parseInt(dates[0]) - 1 else Integer.parseInt(dates[0])
                            val fMon = if (prevMon < 0) prevMon + 12 else prevMon
                            val fMonC = if (fMon.toString().length == 1) "0$fMon" else fMon.toString()
                            val fTime = fYear.toString() + "-" + fMonC + "-" + dates[2] + " 00:00:00"

                            checkRecordService.deleteRecord(fTime)

                            val fs = FileOperate()
                            fs.deleteFolder(f)

                            f.delete()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
