/*
 * Refreshes the clock, the date and the advert image of a ReadCardInfoThirdActivity on each run.
 * It writes two formats: zero-padded hourTxt and minusTxt with a month-day text plus DateInfo's
 * lunar suffix, and unpadded timeT and dateT.
 */
package com.oblenix.activity

import android.widget.ImageView
import android.widget.TextView

import com.oblenix.util.DateInfo

import java.util.Calendar

import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

internal class TimeThreadTask(private val activity: ReadCardInfoThirdActivity) : Runnable {
    override fun run() {
        // launch(UI) moves every view write onto the main thread, so run may be called from any
        // thread.
        launch(UI) {
            // One Calendar snapshot is read, so every field below comes from the same instant.
            val calendar = Calendar.getInstance()
            activity.findViewById<TextView>(R.id.hourTxt).text = ""
            activity.findViewById<TextView>(R.id.minusTxt).text = ""
            activity.timeT!!.text = ""
            activity.dateT!!.text = ""
            // 小时、分钟，不足两位补零
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                activity.findViewById<TextView>(R.id.hourTxt).text = "0" + calendar.get(Calendar.HOUR_OF_DAY)
            } else {
                activity.findViewById<TextView>(R.id.hourTxt).text = calendar.get(Calendar.HOUR_OF_DAY).toString() + ""
            }
            if (calendar.get(Calendar.MINUTE) < 10) {
                activity.findViewById<TextView>(R.id.minusTxt).text = "0" + calendar.get(Calendar.MINUTE)
            } else {
                activity.findViewById<TextView>(R.id.minusTxt).text = calendar.get(Calendar.MINUTE).toString() + ""
            }
            val sDate = StringBuffer()
            val dateTex = activity.findViewById<TextView>(R.id.dateTex)
            // Calendar.MONTH is zero-based, so 1 is added: January reads 0 and shows as 1月.
            sDate.append(calendar.get(Calendar.MONTH) + 1)
            sDate.append("月")
            sDate.append(calendar.get(Calendar.DAY_OF_MONTH))
            sDate.append("日")
            sDate.append(DateInfo.getLunarMonthDayWeek())


            dateTex.text = sDate
            // Only the minute is padded here, so 9:05 shows as 9:05 while hourTxt shows 09.
            if (calendar.get(Calendar.MINUTE) < 10) {
                activity.timeT!!.text = calendar.get(Calendar.HOUR_OF_DAY)
                        .toString() + ":0" + calendar.get(Calendar.MINUTE)
            } else {
                activity.timeT!!.text = calendar.get(Calendar.HOUR_OF_DAY)
                        .toString() + ":" + calendar.get(Calendar.MINUTE)
            }
            // Month and day are not padded, so month 3 and day 7 appear as -3-7.
            activity.dateT!!.text = calendar.get(Calendar.YEAR)
                    .toString() + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE)
            // 上午与下午显示不同的广告图
            if (activity.findViewById<TextView>(R.id.hourTxt).text.toString().toInt() < 12) {
                MyApplication.displayPictureImage(activity.findViewById<ImageView>(R.id.readCardAD), activity.amADUrl)
            } else {
                MyApplication.displayPictureImage(activity.findViewById<ImageView>(R.id.readCardAD), activity.pmADUrl)
            }
        }

    }

}
