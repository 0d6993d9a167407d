/*
 * Stores and queries advertisement rows in the ak_Terminal_AD table through one SQLiteDatabase
 * opened when the service is built. Insert and delete methods write rows. The list getters read
 * rows back into TerminalAD objects. getADs and getStandADs keep only rows that are active today,
 * have status '1', and whose period matches the caller's flag. Read failures are swallowed and
 * return whatever was collected before the error, while write failures are only printed.
 */
package com.oblenix.db.service

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblenix.db.DBOpenHelper
import com.oblenix.utils.domain.TerminalAD

class TerminalADService(context: Context) {

    /**
     * The !! makes construction throw a NullPointerException if getInstance returns null.
     */
    private val helper = DBOpenHelper.getInstance(context)!!

    /**
     * Fetched once here and reused by every method, so closeDB affects all later calls on this
     * instance.
     */
    private val db: SQLiteDatabase = helper.writableDatabase


    /**
     * Returns every row with no filter or ordering; a failure partway through returns the rows
     * read so far.
     */
    val allADs: List<TerminalAD>
        get() {
            var cursor: Cursor? = null
            val ads = ArrayList<TerminalAD>()
            try {
                cursor = db.rawQuery("select * from ak_Terminal_AD", null)
                while (cursor!!.moveToNext()) {
                    val guid = cursor.getString(cursor.getColumnIndex("guid"))
                    val begTime = cursor.getString(cursor.getColumnIndex("begTime"))
                    val endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                    val duration = cursor.getString(cursor.getColumnIndex("duration"))
                    val period = cursor.getString(cursor.getColumnIndex("period"))
                    val type = cursor.getInt(cursor.getColumnIndex("type"))
                    val status = cursor.getString(cursor.getColumnIndex("status"))
                    val url = cursor.getString(cursor.getColumnIndex("url"))
                    // The reads go guid, begTime, endTime, duration, but the constructor takes
                    // guid, duration, begTime, endTime, so keep the arguments in this order if
                    // fields change.
                    ads.add(TerminalAD(guid, duration, begTime, endTime, period, status, url, type))
                }
            } catch (e: Exception) {

            } finally {
                cursor?.close()
            }
            return ads

        }

    /**
     * Every field of ad is unwrapped with !!, so any null field throws before execSQL runs; the
     * catch prints it and no row is written.
     */
    fun insertTerminalAD(ad: TerminalAD) {
        try {
            db.execSQL(
                "insert into ak_Terminal_AD (guid ,duration ,begTime ,endTime ,period ,status ,url ,type) values (?,?,?,?,?,?,?,?)",
                arrayOf<Any>(ad.guid!!, ad.duration!!, ad.begTime!!, ad.endTime!!, ad.period!!, ad.status!!, ad.url!!, ad.type!!)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun deleteExpireAD() {
        try {
            // Date('now','localtime') is today's local day as YYYY-MM-DD text, and endTime is
            // compared as text against it, so an ad whose endTime is today is kept and only
            // earlier ones are removed.
            db.execSQL("delete from ak_Terminal_AD where endTime < Date('now','localtime')")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun deleteBy(guid: String) {
        try {
            // guid is bound as a parameter; a guid matching no row deletes nothing and raises no
            // error.
            db.execSQL("delete from ak_Terminal_AD where guid = ?", arrayOf<Any>(guid))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun deleteAll() {
        try {
            db.execSQL("delete from ak_Terminal_AD", arrayOf<Any>())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //根据flag查询有效的广告(type = 2)
    fun getADs(flag: Int): List<TerminalAD> {
        var cursor: Cursor? = null
        val terminalADs = ArrayList<TerminalAD>()
        try {
            // Flag 1 accepts period '1' or '3' and flag 2 accepts '2' or '3', so a period '3' ad
            // serves both flags. limit 1 with no order by returns at most one match, and which one
            // is up to SQLite. Any other flag leaves cursor null, the !! below throws into the
            // empty catch, and the result is an empty list.
            if (flag == 1) {
                cursor = db.rawQuery(
                    "select * from ak_Terminal_AD where type = 2 and begTime <= Date('now','localtime') and endTime >= Date('now','localtime') and status = '1' and (period ='1' or period = '3') limit 1 ",
                    null
                )
            } else if (flag == 2) {
                cursor = db.rawQuery(
                    "select * from ak_Terminal_AD where type = 2 and begTime <= Date('now','localtime') and endTime >= Date('now','localtime') and status = '1' and (period ='2' or period = '3') limit 1",
                    null
                )
            }
            while (cursor!!.moveToNext()) {
                val guid = cursor.getString(cursor.getColumnIndex("guid"))
                val begTime = cursor.getString(cursor.getColumnIndex("begTime"))
                val endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                val duration = cursor.getString(cursor.getColumnIndex("duration"))
                val period = cursor.getString(cursor.getColumnIndex("period"))
                val type = cursor.getInt(cursor.getColumnIndex("type"))
                val status = cursor.getString(cursor.getColumnIndex("status"))
                val url = cursor.getString(cursor.getColumnIndex("url"))
                terminalADs.add(TerminalAD(guid, duration, begTime, endTime, period, status, url, type))
            }
        } catch (e: Exception) {

        } finally {
            cursor?.close()
        }
        return terminalADs
    }

    //根据flag查询有效的广告(type = 1)
    fun getStandADs(flag: Int): List<TerminalAD> {
        var cursor: Cursor? = null
        val terminalADs = ArrayList<TerminalAD>()
        try {
            // Period is matched like a set of bits: flag 1 takes values with bit 1 set (1, 3, 5,
            // 7), flag 2 bit 2 (2, 3, 6, 7), flag 3 bit 4 (4, 5, 6, 7). For example, period '5' =
            // 1 + 4 is returned for flags 1 and 3 but not 2. Unlike getADs there is no limit, so
            // every matching type 1 row comes back.
            if (flag == 1) {
                cursor = db.rawQuery(
                    "select * from ak_Terminal_AD where type = 1 and begTime <= Date('now','localtime') and endTime >= Date('now','localtime') and status = '1' and (period ='1' or period = '3' or period = '5' or period = '7')",
                    null
                )
            } else if (flag == 2) {
                cursor = db.rawQuery(
                    "select * from ak_Terminal_AD where type = 1 and begTime <= Date('now','localtime') and endTime >= Date('now','localtime') and status = '1' and (period ='2' or period = '3' or period = '6' or period = '7')",
                    null
                )
            } else if (flag == 3) {
                cursor = db.rawQuery(
                    "select * from ak_Terminal_AD where type = 1 and begTime <= Date('now','localtime') and endTime >= Date('now','localtime') and status = '1' and (period ='4' or period = '5' or period = '6' or period = '7')",
                    null
                )
            }
            // Any flag other than 1, 2 or 3 leaves cursor null, so this throws into the catch and
            // an empty list is returned.
            while (cursor!!.moveToNext()) {
                val guid = cursor.getString(cursor.getColumnIndex("guid"))
                val begTime = cursor.getString(cursor.getColumnIndex("begTime"))
                val endTime = cursor.getString(cursor.getColumnIndex("endTime"))
                val duration = cursor.getString(cursor.getColumnIndex("duration"))
                val period = cursor.getString(cursor.getColumnIndex("period"))
                val type = cursor.getInt(cursor.getColumnIndex("type"))
                val status = cursor.getString(cursor.getColumnIndex("status"))
                val url = cursor.getString(cursor.getColumnIndex("url"))
                terminalADs.add(TerminalAD(guid, duration, begTime, endTime, period, status, url, type))
            }
        } catch (e: Exception) {

        } finally {
            cursor?.close()
        }
        return terminalADs
    }

    /**
     * After this, calls on this instance run against a closed database, and their exceptions are
     * caught as in the other methods.
     */
    fun closeDB() {
        db.close()
    }
}
