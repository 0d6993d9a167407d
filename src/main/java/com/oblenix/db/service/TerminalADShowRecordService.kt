/*
 * Keeps a log of advertisement display records in ak_Terminal_ADShowRecord, each carrying an
 * isPost flag. adRecords hands out up to 100 records still at isPost = 0, and updateIsPost sets
 * one record's flag to 1. find looks up one ad's records by a createTime prefix. All methods share
 * the db taken at construction, so closeDB belongs after them.
 */
package com.oblenix.db.service

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblenix.db.DBOpenHelper
import com.oblenix.utils.domain.TerminalADShowRecord

class TerminalADShowRecordService(context: Context) {

    private val helper = DBOpenHelper.getInstance(context)!!

    /**
     * Declared nullable, so every method unwraps it with !!.
     */
    private val db: SQLiteDatabase? = helper.writableDatabase



    val adRecords: List<TerminalADShowRecord>
        get() {
            var cursor: Cursor? = null
            val records = ArrayList<TerminalADShowRecord>()
            try {
                // limit 100 caps one batch. There is no order by, so which unposted rows come
                // first is up to SQLite, and calling again before updateIsPost returns rows that
                // are still unposted.
                cursor = db!!.rawQuery("select * from ak_Terminal_ADShowRecord where isPost = 0 limit 100", null)
                while (cursor!!.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndex("id"))
                    val adGuid = cursor.getString(cursor.getColumnIndex("adGuid"))
                    val createTime = cursor.getString(cursor.getColumnIndex("createTime"))
                    val showType = cursor.getString(cursor.getColumnIndex("showType"))
                    // The column is spelled Type here and in insert, and the record's type is read
                    // as text.
                    val type = cursor.getString(cursor.getColumnIndex("Type"))
                    val isPost = cursor.getInt(cursor.getColumnIndex("isPost"))
                    records.add(TerminalADShowRecord(id, adGuid, createTime, showType, type, isPost))
                }
            } catch (e: Exception) {

            } finally {
                cursor?.close()
            }
            return records

        }

    fun insert(record: TerminalADShowRecord) {
        try {
            // Each field is unwrapped with !!, so a null field throws, the exception is printed,
            // and nothing is inserted. id is not written by this statement.
            db!!.execSQL(
                "insert into ak_Terminal_ADShowRecord (adGuid ,createTime ,showType ,Type,isPost ) values (?,?,?,?,?)",
                arrayOf<Any>(record.adGuid!!, record.createTime!!, record.showType!!, record.type!!,record.isPost!!)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun deleteBy(id: Int) {
        try {
            db!!.execSQL("delete from ak_Terminal_ADShowRecord where id = ?", arrayOf(id))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun deleteAll() {
        try {
            db!!.execSQL("delete from ak_Terminal_ADShowRecord", arrayOf<Any>())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * There is no catch here, so a failure reaches the caller. endTransaction without
     * setTransactionSuccessful rolls the update back.
     */
    fun updateIsPost(id: Int){
        try {
            db!!.beginTransaction()
            db.execSQL("update ak_Terminal_ADShowRecord set isPost=1 where id=?",arrayOf(id))
            db.setTransactionSuccessful()
        } finally {
            db?.endTransaction()
        }
    }

    fun find(guid: String, date: String, flag: Int): List<TerminalADShowRecord> {
        var cursor: Cursor? = null
        val results = ArrayList<TerminalADShowRecord>()
        try {
            // date is used as a prefix of createTime. Flag 0 returns all of the ad's records that
            // start with it. Any other flag also requires createTime to be later than today's
            // local day joined with ' 12:00:00', compared as text. For example, with flag 1 and
            // date set to today, a 09:00 record is dropped and a 15:00 one is kept.
            if (flag == 0) {
                cursor = db!!.rawQuery(
                    "select * from ak_Terminal_ADShowRecord where adGuid = ? and createTime like ?",
                    arrayOf(guid, "$date%")
                )
            } else {
                cursor = db!!.rawQuery(
                    "select * from ak_Terminal_ADShowRecord where adGuid = ? and createTime like ? and createTime > datetime(Date('now','localtime')||' 12:00:00')",
                    arrayOf(guid, "$date%")
                )
            }
            while (cursor!!.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val adGuid = cursor.getString(cursor.getColumnIndex("adGuid"))
                val createTime = cursor.getString(cursor.getColumnIndex("createTime"))
                val showType = cursor.getString(cursor.getColumnIndex("showType"))
                val type = cursor.getString(cursor.getColumnIndex("Type"))
                val isPost = cursor.getInt(cursor.getColumnIndex("isPost"))
                results.add(TerminalADShowRecord(id, adGuid, createTime, showType, type, isPost))
            }
        } catch (e: Exception) {

        } finally {
            cursor?.close()
        }
        return results
    }

    fun closeDB() {
        // Closes the shared db; later calls through this instance hit a closed database.
        db!!.close()
    }
}
