/*
 * Stores and queries card-reading time windows in the ak_Terminal_readCardTime table through one
 * database handle, taken from the shared DBOpenHelper instance when the service is built. save
 * writes a whole list in one transaction under the write lock. selectByClsGuid and isSpeadTime
 * read rows into ReadCardTime objects, and deleteAll empties the table. Every method uses the db
 * field, so closeDB should be the last call made on an instance.
 */
package com.oblenix.db.service

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblenix.db.DBOpenHelper
import com.oblenix.utils.domain.ReadCardTime

import java.util.ArrayList
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

class ReadCardTimeService(context: Context) {

    private val dbOpenHelper: DBOpenHelper = DBOpenHelper.getInstance(context)!!
    /**
     * The two public locks below are the read and write halves of this one lock; in this class
     * only save takes the write half.
     */
    private val readCardTimelock: ReadWriteLock = ReentrantReadWriteLock()//读写锁
    var readCardTimereadLock: Lock = readCardTimelock.readLock()
    var readCardTimewriteLock: Lock = readCardTimelock.writeLock()
    private val db: SQLiteDatabase? = dbOpenHelper.writableDatabase
    fun save(timelist: List<ReadCardTime>) {
        readCardTimewriteLock.lock()
        try {
            db!!.beginTransaction()
            // Each item is destructured in constructor order, and a null in any field throws at
            // !!. The catch prints the error and setTransactionSuccessful is skipped, so the whole
            // batch rolls back: of three items where the second lacks rmk, none are stored.
            for ((clsGuid, begTime, endTime, guid, rmk) in timelist)
                // replace into overwrites a row that conflicts on a unique key instead of failing,
                // so saving the same item twice leaves one copy wherever such a key exists.
                db.execSQL("replace into ak_Terminal_readCardTime" +
                        "(ClsGuid,begTime,endTime,guid,rmk) " +
                        "values" +
                        "(?,?,?,?,?)", arrayOf<Any>(clsGuid!!, begTime!!, endTime!!, guid!!, rmk!!))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
        }
        readCardTimewriteLock.unlock()
    }


    /**
     * 通过ClsGuid查询数据
     *
     * @return 返回ReadCardTime集合
     */
    fun selectByClsGuid(clsGuid: String): List<ReadCardTime> {
        val list = ArrayList<ReadCardTime>()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery(
                "select * from ak_Terminal_readCardTime" +
                        " where ClsGuid=?", arrayOf(clsGuid)
            )

            while (cursor!!.moveToNext()) {
                val ClsGuid = cursor.getString(cursor.getColumnIndex("ClsGuid"))
                val begTime = cursor.getString(cursor.getColumnIndex("begTime"))
                val endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                val guid = cursor.getString(cursor.getColumnIndex("guid"))
                val rmk = cursor.getString(cursor.getColumnIndex("rmk"))

                list.add(ReadCardTime(ClsGuid, begTime, endTime, guid, rmk))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return list
    }

    //查询当前时间是否在刷卡时间内
    fun isSpeadTime(begTime: String, endTime: String, nowTime: String): Boolean {
        val list = ArrayList<ReadCardTime>()
        var cursor: Cursor? = null
        try {
            // The where clause compares only the three bound strings as text, not table columns.
            // Rows come back only when nowTime sorts between begTime and endTime inclusive, and
            // then every row does. With "08:00", "12:00" and "10:30", the result is true if the
            // table holds any row.
            cursor = db!!.rawQuery(
                "select * from ak_Terminal_readCardTime" +
                        " where ? between ? and ?", arrayOf(nowTime, begTime, endTime)
            )
            while (cursor!!.moveToNext()) {
                val ClsGuid = cursor.getString(cursor.getColumnIndex("ClsGuid"))
                val begTime = cursor.getString(cursor.getColumnIndex("begTime"))
                val endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                val guid = cursor.getString(cursor.getColumnIndex("guid"))
                val rmk = cursor.getString(cursor.getColumnIndex("rmk"))
                list.add(ReadCardTime(ClsGuid, begTime, endTime, guid, rmk))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return list.size > 0
    }

    /**
     * 删除所有数据
     */
    fun deleteAll() {
        try {
            db!!.execSQL("delete from ak_Terminal_readCardTime", arrayOf<Any>())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //关闭数据库
    fun closeDB() {
        db!!.close()
    }


}
