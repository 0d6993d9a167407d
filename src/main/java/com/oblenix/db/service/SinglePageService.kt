/*
 * Keeps single-page content records with a validity window in the ak_Terminal_SinglePages table,
 * using one database handle opened when the service is built. The writes (save, delete, deleteAll,
 * update, deleteExpire) each run in their own transaction under the write lock. find and findAll
 * hold the read lock while copying rows into SinglePages objects, so reads and writes from
 * different threads on the same instance do not interleave. Only deleteExpire, find and findAll
 * catch exceptions; the other writes roll back, release the lock and rethrow.
 */
package com.oblenix.db.service

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblenix.db.DBOpenHelper
import com.oblenix.utils.domain.SinglePages

import java.util.ArrayList
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

class SinglePageService(context: Context) {

    private val dbOpenHelper: DBOpenHelper? = DBOpenHelper.getInstance(context)

    //读写锁
    var singlePagelock: ReadWriteLock = ReentrantReadWriteLock()
    var singlePagereadLock: Lock = singlePagelock.readLock()
    var singlePagewriteLock: Lock = singlePagelock.writeLock()

    /**
     * Obtained once from the shared helper. closeDB closes it, and every method uses this same
     * handle, so nothing else should be called on the instance afterwards.
     */
    private val db: SQLiteDatabase? = dbOpenHelper!!.writableDatabase

    /*
        保存信息
    * */
    fun save(singlePage: SinglePages) {
        // id is written to the pid column. A null in any of the five fields throws at !! inside
        // the try, so the transaction ends without success and nothing is written.
        singlePagewriteLock.lock()
        try {
            db!!.beginTransaction()
            db.execSQL(
                "replace into ak_Terminal_SinglePages(pid,content,begTime,endTime,roleType) values (?,?,?,?,?)",
                arrayOf<Any>(
                    singlePage.id!!,
                    singlePage.content!!,
                    singlePage.begTime!!,
                    singlePage.endTime!!,
                    singlePage.roleType!!
                )
            )
            db.setTransactionSuccessful()
        } finally {
            db?.endTransaction()
            singlePagewriteLock.unlock()
        }

    }

    /*
    根据pid删除信息
    * */
    fun delete(pid: String) {
        singlePagewriteLock.lock()
        try {
            db!!.beginTransaction()
            db.execSQL("delete from ak_Terminal_SinglePages where pid =?", arrayOf<Any>(pid))
            db.setTransactionSuccessful()
        } finally {
            db?.endTransaction()
            singlePagewriteLock.unlock()
        }
    }

    /*
    删除所有
     */
    fun deleteAll() {
        singlePagewriteLock.lock()
        try {
            db!!.beginTransaction()
            db.execSQL("delete from ak_Terminal_SinglePages")
            db.setTransactionSuccessful()
        } finally {
            db?.endTransaction()
            singlePagewriteLock.unlock()
        }
    }

    /*
    根据pid更新信息
    * */
    fun update(singlePage: SinglePages) {
        singlePagewriteLock.lock()
        try {
            db!!.beginTransaction()
            // Changes only content; a pid with no matching row updates nothing and raises no
            // error.
            db.execSQL(
                "update ak_Terminal_SinglePages set content=? where pid=?",
                arrayOf<Any>(singlePage.content!!, singlePage.id!!)
            )
            db.setTransactionSuccessful()
        } finally {
            db?.endTransaction()
            singlePagewriteLock.unlock()
        }
    }

    /*
        查询当前日期在开始时间和结束时间之间的数据
    * */
    fun find(): List<SinglePages> {
        singlePagereadLock.lock()
        val pageList = ArrayList<SinglePages>()
        var cursor: Cursor? = null
        try {
            // Date('now','localtime') gives the device's local date as YYYY-MM-DD text, and both
            // bounds are inclusive, so a row whose begTime and endTime both equal today's date is
            // returned. The comparison is textual, so stored dates must use the same format to
            // order correctly.
            cursor = db!!.rawQuery(
                "select * from ak_Terminal_SinglePages where begTime <= Date('now','localtime') and endTime >= Date('now','localtime')",
                null
            )
            while (cursor!!.moveToNext()) {
                val pid = cursor.getString(cursor.getColumnIndex("pid"))
                val content = cursor.getString(cursor.getColumnIndex("content"))
                val begTime = cursor.getString(cursor.getColumnIndex("begTime"))
                val endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                val roleType = cursor.getString(cursor.getColumnIndex("roleType"))
                pageList.add(SinglePages(pid, content, begTime, endTime, roleType))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        singlePagereadLock.unlock()
        return pageList
    }

    /*
        查询所有数据
    * */
    fun findAll(): List<SinglePages> {
        singlePagereadLock.lock()
        val pageList = ArrayList<SinglePages>()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from ak_Terminal_SinglePages", null)
            while (cursor!!.moveToNext()) {
                val pid = cursor.getString(cursor.getColumnIndex("pid"))
                val content = cursor.getString(cursor.getColumnIndex("content"))
                val begTime = cursor.getString(cursor.getColumnIndex("begTime"))
                val endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                val roleType = cursor.getString(cursor.getColumnIndex("roleType"))
                pageList.add(SinglePages(pid, content, begTime, endTime, roleType))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        singlePagereadLock.unlock()
        return pageList
    }

    /*
    删除过期信息
    * */
    fun deleteExpire() {
        singlePagewriteLock.lock()
        try {
            db!!.beginTransaction()
            // Strict less-than keeps a row whose endTime is today. This matches find, which still
            // returns that row until the local date moves past endTime.
            db.execSQL("delete from ak_Terminal_SinglePages where endTime < Date('now','localtime')")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            singlePagewriteLock.unlock()
        }
    }


    fun closeDB() {
        db!!.close()
    }
}
