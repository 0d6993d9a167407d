/*
 * Manages weekly power-on and power-off schedules in the Weekmisspower table and a timing switch
 * in Status_power. Before each statement, every method re-fetches a database handle from the
 * helper into sq. closeDB releases both sq and the helper. Unlike the two services, errors here
 * are not caught and reach the caller.
 */
package com.oblenix.db.service

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.oblenix.db.DBOpenHelper
import com.oblenix.utils.domain.Weekmiss

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WeekmissDao(private val context: Context) {
    private val dbHelper: DBOpenHelper?

    private var sq: SQLiteDatabase? = null


    init {
        dbHelper = DBOpenHelper.getInstance(context)
        sq = dbHelper!!.writableDatabase
    }

    //查询所有开关机定时
    fun findlogAll(week: String): List<Weekmiss> {
        val numlist = ArrayList<Weekmiss>()
        sq = dbHelper!!.readableDatabase
        // Columns are read by position, so the table's first four columns must be id, week,
        // ontime, offtime. The like pattern matches the argument anywhere inside the stored week
        // text.
        val rec = sq!!.rawQuery("select * from Weekmisspower where week like ?  group by week,weekmoissid", arrayOf("%$week%"))
        while (rec!!.moveToNext()) {

            val weekmiss = Weekmiss()
            weekmiss.weekmoissid = rec.getInt(0)
            weekmiss.week = rec.getString(1)
            weekmiss.ontime = rec.getString(2)
            weekmiss.offtime = rec.getString(3)


            numlist.add(weekmiss)
        }
        rec.close()

        return numlist
    }

    //新增开关机定时
    @Throws(SQLException::class, Exception::class)
    fun Inserweek(miss: Weekmiss) {
        val d = Date() //这里设置一个DATE对象获取当前时间

        // kk gives hours 1–24. stringDate reparses this text with the same pattern to produce a
        // java.sql.Date for addtime.
        val sdFormatter = SimpleDateFormat("yyyy-MM-dd kk:mm:ss")
        val retStrFormatNowDate = sdFormatter.format(d)

        sq = dbHelper!!.writableDatabase
        sq!!.execSQL("insert into Weekmisspower(week,ontime,offtime,addtime) values(?,?,?,?)", arrayOf<Any>(miss.week!!, miss.ontime!!, miss.offtime!!, stringDate(retStrFormatNowDate)))
    }

    //删除开关机定时
    fun Deleteweek(id: Int) {

        sq = dbHelper!!.writableDatabase
        // Removes only the schedule whose weekmoissid equals id.
        sq!!.execSQL("delete from Weekmisspower where weekmoissid=?", arrayOf<Any>(id))
    }

    //删除所有记录
    fun Deletetall() {

        sq = dbHelper!!.readableDatabase
        sq!!.execSQL("delete from Weekmisspower")
    }

    //查询当前是否有设置时控
    fun find(): Weekmiss? {
        sq = dbHelper!!.readableDatabase

        // Only the first row's first column is read, as timing. An empty Status_power table
        // returns null.
        val rec = sq!!.rawQuery("select * from Status_power", null)
        if (rec.moveToNext()) {
            val weekmiss = Weekmiss()
            weekmiss.timing = rec.getInt(0)
            return weekmiss
        }
        return null
    }

    //更新时控状态
    fun UpdateStatus_power(timing: Int) {
        sq = dbHelper!!.writableDatabase
        // There is no where clause, so every row of Status_power gets the new timing.
        sq!!.execSQL("update Status_power  set timing= $timing")
    }

    fun closeDB() {
        sq?.close()
        dbHelper?.close()
    }

    companion object {


        @Throws(Exception::class)
        fun stringDate(dateString: String): java.sql.Date {
            val locale = Locale.ENGLISH
            val df = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", locale)//你可以根据自己的需要改变里面的参数
            // Strict parsing makes text that does not fit the pattern throw instead of rolling
            // over into another field.
            df.isLenient = false

            val date = df.parse(dateString)

            return java.sql.Date(date.time)
        }
    }


}
