/*
 * Keeps advertisement records in the ak_Terminal_Ads table, using one database handle taken from
 * DBOpenHelper when the object is built, and maps each row to and from an Ads object by column
 * name. Writers insert a row, update or delete by pid, clear the table or drop rows whose endtime
 * has passed. Readers list every row, look one up by pid, test whether a file value exists, or
 * pick rows of a type that are live at a caller-supplied time, split by userRoleType and isTop.
 * One ReentrantReadWriteLock guards most methods: find and the type finders share its read lock,
 * while deleteAll, deleteExpireAD, printCount, selectAllADs and update take its write lock; save,
 * delete, selectUrl and closeDB take neither. Every method catches Exception and prints it, so a
 * failure looks like an empty list, null, false or a silent return.
 */
package com.oblenix.db.service

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.oblenix.db.DBOpenHelper
import com.oblenix.utils.domain.Ads
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

class AdsService(context: Context) {

    /**
     * The helper is forced non-null with !!, so a null instance makes the constructor throw
     * NullPointerException.
     */
    private val dbOpenHelper: DBOpenHelper = DBOpenHelper.getInstance(context)!!

    /**
     * The read and write lock fields below are taken from this lock once, at construction, so
     * assigning a new Advertiselock later leaves them tied to the old one.
     */
    var Advertiselock: ReadWriteLock = ReentrantReadWriteLock()
    var AdvertisereadLock: Lock = Advertiselock.readLock()
    var AdvertisewriteLock: Lock = Advertiselock.writeLock()

    /**
     * Opened once per instance and shared by every method; closeDB closes this same handle and
     * nothing here reopens it.
     */
    private val db: SQLiteDatabase? = dbOpenHelper.writableDatabase

    /**
     * Inserts one row inside a transaction, with the ten values bound in the same order as the
     * column list.
     */
    fun save(ads: Ads) {
        println("save(Ads ads)")
        try {
            db!!.beginTransaction()
            println("beginTransaction")
            // Each !! runs while the argument array is built, after beginTransaction; a null field
            // throws NullPointerException into the catch, setTransactionSuccessful is skipped and
            // endTransaction rolls back, so no partial row is written.
            db.execSQL("insert into ak_Terminal_Ads(begintime,endtime,needtimes,file,pid,type,state,isTop,userRoleType,name) " + "values (?,?,?,?,?,?,?,?,?,?)", arrayOf<Any>(ads.begintime!!, ads.endtime!!, ads.needtimes!!, ads.file!!, ads.pid!!, ads.type!!, ads.state!!, ads.isTop!!, ads.userRoleType!!, ads.name!!))
            println("endTransaction")
            db.setTransactionSuccessful()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            db?.endTransaction()
        }
    }


    /**
     * Removes every row with this pid, outside the lock and outside any transaction.
     */
    fun delete(pid: String) {
        try {
            db!!.execSQL("delete from ak_Terminal_Ads where pid=?",
                    arrayOf<Any>(pid))
            println("delete ads where pid------$pid")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun deleteAll() {
        // The lock is taken before the try and released after it; because the catch takes any
        // Exception, a failed statement still reaches the unlock.
        AdvertisewriteLock.lock();
        try {
            db!!.execSQL("delete from ak_Terminal_Ads")
            println("delete from ak_Terminal_Ads")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        AdvertisewriteLock.unlock()
    }

    fun deleteExpireAD() {
        AdvertisewriteLock.lock();
        try {
            // Date('now','localtime') yields text of the form YYYY-MM-DD and the comparison is
            // textual, so a row ending today is kept: an equal string is not less, and a longer
            // string with that prefix sorts after it.
            db!!.execSQL("delete from ak_Terminal_Ads where endtime < Date('now','localtime')")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        AdvertisewriteLock.unlock()
    }

    fun printCount() {
        AdvertisewriteLock.lock();
        var cursor: Cursor? = null
        try {
            // count(*) always yields exactly one row, so moveToLast lands on it; the write lock is
            // held even though this only reads.
            cursor = db!!.rawQuery("select count(*) from ak_Terminal_Ads", arrayOf())
            if (cursor!!.moveToLast()) {
                println("ads lenth-------" + cursor.getInt(0))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }
        AdvertisewriteLock.unlock()
    }


    /**
     * Returns every row in the order the query yields them; under the write lock it excludes every
     * other locked reader and writer while it runs.
     */
    fun selectAllADs(): MutableList<Ads> {
        AdvertisewriteLock.lock();
        val adsList = mutableListOf<Ads>()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from ak_Terminal_Ads", null)
            while (cursor!!.moveToNext()) {
                // Columns are found by name, so table column order does not matter; a missing
                // column gives index -1, getString throws, and the catch returns the rows gathered
                // so far.
                val begintime = cursor.getString(cursor.getColumnIndex("begintime"))
                val endtime = cursor.getString(cursor.getColumnIndex("endtime"))
                val needtimes = cursor.getString(cursor.getColumnIndex("needtimes"))
                val pid = cursor.getString(cursor.getColumnIndex("pid"))
                val file = cursor.getString(cursor.getColumnIndex("file"))
                val state = cursor.getString(cursor.getColumnIndex("state"))
                val isTop = cursor.getString(cursor.getColumnIndex("isTop"))
                val userRoleType = cursor.getString(cursor.getColumnIndex("userRoleType"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val type = cursor.getString(cursor.getColumnIndex("type"))
                // Arguments follow the insert column order (file before pid), not the order the
                // values were read.
                adsList.add(Ads(begintime, endtime, needtimes, file, pid, type, state, isTop, userRoleType, name))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }
        AdvertisewriteLock.unlock()

        return adsList
    }

    /**
     * Overwrites all columns of each row whose pid matches, inside a transaction under the write
     * lock.
     */
    fun update(ads: Ads) {
        AdvertisewriteLock.lock();
        try {
            db!!.beginTransaction()
            // pid is bound twice, in SET and in WHERE, so a record cannot move to a new pid; when
            // no row matches, nothing is written and nothing is inserted.
            db.execSQL("update ak_Terminal_Ads set begintime=?,endtime=?,needtimes=?,file=?,pid=?,type=?,state=?,isTop=?,userRoleType=?,name=? where pid=?", arrayOf<Any>(ads.begintime!!, ads.endtime!!, ads.needtimes!!, ads.file!!, ads.pid!!, ads.type!!, ads.state!!, ads.isTop!!, ads.userRoleType!!, ads.name!!, ads.pid!!))
            db.setTransactionSuccessful()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            db?.endTransaction()
        }
        AdvertisewriteLock.unlock()
    }

    /**
     * True when at least one row's file equals url exactly; the loop walks every match though the
     * first is enough, and an error yields false.
     */
    fun selectUrl(url: String):Boolean{
        var cursor: Cursor? =null
        var found = false
        try {
            cursor = db!!.rawQuery("select file from ak_Terminal_Ads where file = ?", arrayOf(url));
            while (cursor!!.moveToNext()) {
                found = true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }
        return found
    }

    /**
     * Selects rows of this type with userRoleType 0 and isTop 1 that are strictly live, begintime
     * < nowTime < endtime, ordered by name; a row whose begintime equals nowTime is left out.
     */
    fun findTypeSuper(type: String, nowTime: String): MutableList<Ads> {
        AdvertisereadLock.lock()
        val AdsList = mutableListOf<Ads>()
        var cursor: Cursor? = null
        try {
            // The bounds compare as text, so nowTime must use the stored format with fixed-width
            // fields: "9:00" sorts after "10:00" as text.
            cursor = db!!.rawQuery("select * from ak_Terminal_Ads where type = ? and userRoleType=0 and isTop=1 and begintime<? and endtime>? order by name", arrayOf(type, nowTime, nowTime))
            while (cursor!!.moveToNext()) {
                val begintime = cursor.getString(cursor.getColumnIndex("begintime"))
                val endtime = cursor.getString(cursor.getColumnIndex("endtime"))
                val needtimes = cursor.getString(cursor.getColumnIndex("needtimes"))
                val pid = cursor.getString(cursor.getColumnIndex("pid"))
                val file = cursor.getString(cursor.getColumnIndex("file"))
                val state = cursor.getString(cursor.getColumnIndex("state"))
                val isTop = cursor.getString(cursor.getColumnIndex("isTop"))
                val userRoleType = cursor.getString(cursor.getColumnIndex("userRoleType"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                // Like the other finders, the type field is the caller's type, which the row matched.
                AdsList.add(Ads(begintime, endtime, needtimes, file, pid, type, state, isTop, userRoleType, name))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }
        AdvertisereadLock.unlock()
        return AdsList
    }

    /**
     * Same query and mapping as findTypeSuper, but for userRoleType 1.
     */
    fun findTypeAgency(type: String, nowTime: String): MutableList<Ads> {
        AdvertisereadLock.lock()
        val AdsList = mutableListOf<Ads>()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from ak_Terminal_Ads where type = ? and userRoleType=1 and isTop=1 and begintime<? and endtime>? order by name", arrayOf(type, nowTime, nowTime))
            while (cursor!!.moveToNext()) {
                val begintime = cursor.getString(cursor.getColumnIndex("begintime"))
                val endtime = cursor.getString(cursor.getColumnIndex("endtime"))
                val needtimes = cursor.getString(cursor.getColumnIndex("needtimes"))
                val pid = cursor.getString(cursor.getColumnIndex("pid"))
                val file = cursor.getString(cursor.getColumnIndex("file"))
                val state = cursor.getString(cursor.getColumnIndex("state"))
                val isTop = cursor.getString(cursor.getColumnIndex("isTop"))
                val userRoleType = cursor.getString(cursor.getColumnIndex("userRoleType"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                AdsList.add(Ads(begintime, endtime, needtimes, file, pid, type, state, isTop, userRoleType, name))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }
        AdvertisereadLock.unlock()
        return AdsList

    }

    /**
     * Same query and mapping as findTypeSuper, but for userRoleType 2.
     */
    fun findTypeInstitution(type: String, nowTime: String): MutableList<Ads> {
        AdvertisereadLock.lock()
        val AdsList = mutableListOf<Ads>()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from ak_Terminal_Ads where type = ? and userRoleType=2 and isTop=1 and begintime<? and endtime>? order by name", arrayOf(type, nowTime, nowTime))
            while (cursor!!.moveToNext()) {
                val begintime = cursor.getString(cursor.getColumnIndex("begintime"))
                val endtime = cursor.getString(cursor.getColumnIndex("endtime"))
                val needtimes = cursor.getString(cursor.getColumnIndex("needtimes"))
                val pid = cursor.getString(cursor.getColumnIndex("pid"))
                val file = cursor.getString(cursor.getColumnIndex("file"))
                val state = cursor.getString(cursor.getColumnIndex("state"))
                val isTop = cursor.getString(cursor.getColumnIndex("isTop"))
                val userRoleType = cursor.getString(cursor.getColumnIndex("userRoleType"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                AdsList.add(Ads(begintime, endtime, needtimes, file, pid,type, state, isTop, userRoleType, name))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }
        AdvertisereadLock.unlock()
        return AdsList

    }

    /**
     * Same query and mapping as findTypeSuper, but for userRoleType 3.
     */
    fun findTypeSchool(type: String, nowTime: String): MutableList<Ads> {
        AdvertisereadLock.lock()
        val AdsList = mutableListOf<Ads>()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from ak_Terminal_Ads where type = ? and userRoleType=3 and isTop=1 and begintime<? and endtime>? order by name", arrayOf(type, nowTime, nowTime))
            while (cursor!!.moveToNext()) {
                val begintime = cursor.getString(cursor.getColumnIndex("begintime"))
                val endtime = cursor.getString(cursor.getColumnIndex("endtime"))
                val needtimes = cursor.getString(cursor.getColumnIndex("needtimes"))
                val pid = cursor.getString(cursor.getColumnIndex("pid"))
                val file = cursor.getString(cursor.getColumnIndex("file"))
                val state = cursor.getString(cursor.getColumnIndex("state"))
                val isTop = cursor.getString(cursor.getColumnIndex("isTop"))
                val userRoleType = cursor.getString(cursor.getColumnIndex("userRoleType"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                AdsList.add(Ads(begintime, endtime, needtimes, file, pid, type, state, isTop, userRoleType, name))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }
        AdvertisereadLock.unlock()
        return AdsList

    }

    /**
     * Selects live rows of this type with isTop 0 of any userRoleType, ordered by userRoleType and
     * then name, so the result comes grouped by role value.
     */
    fun findTypeNoTop(type: String, nowTime: String): MutableList<Ads> {
        AdvertisereadLock.lock()
        val AdsList = mutableListOf<Ads>()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from ak_Terminal_Ads where type = ? and isTop=0 and begintime<? and endtime>? order by userRoleType,name", arrayOf(type, nowTime, nowTime))
            while (cursor!!.moveToNext()) {
                val begintime = cursor.getString(cursor.getColumnIndex("begintime"))
                val endtime = cursor.getString(cursor.getColumnIndex("endtime"))
                val needtimes = cursor.getString(cursor.getColumnIndex("needtimes"))
                val pid = cursor.getString(cursor.getColumnIndex("pid"))
                val file = cursor.getString(cursor.getColumnIndex("file"))
                val state = cursor.getString(cursor.getColumnIndex("state"))
                val isTop = cursor.getString(cursor.getColumnIndex("isTop"))
                val userRoleType = cursor.getString(cursor.getColumnIndex("userRoleType"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                AdsList.add(Ads(begintime, endtime, needtimes, file, pid,type, state, isTop, userRoleType, name))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }
        AdvertisereadLock.unlock()
        return AdsList

    }


    /**
     * Returns the first row with this pid, or null when none matches or the query fails; the pid
     * field comes from the argument, not the row.
     */
    fun find(pid: String): Ads? {
        AdvertisereadLock.lock()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from ak_Terminal_Ads where pid = ?", arrayOf(pid));
            if (cursor!!.moveToNext()) {
                val begintime = cursor.getString(cursor.getColumnIndex("begintime"));
                val endtime = cursor.getString(cursor.getColumnIndex("endtime"));
                val needtimes = cursor.getString(cursor.getColumnIndex("needtimes"));
                val type = cursor.getString(cursor.getColumnIndex("type"));
                val file = cursor.getString(cursor.getColumnIndex("file"));
                val state = cursor.getString(cursor.getColumnIndex("state"));
                val isTop = cursor.getString(cursor.getColumnIndex("isTop"));
                val userRoleType = cursor.getString(cursor.getColumnIndex("userRoleType"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                // Returning from inside the try still runs the finally block, which closes the
                // cursor.
                return Ads(begintime, endtime, needtimes, file, pid,type, state, isTop, userRoleType, name)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
            // Released here so that a found record also gives the read lock back
            AdvertisereadLock.unlock()
        }
        return null
    }

    fun closeDB() {
        // Takes no lock; after this, the closed handle stays in db, so later calls on this
        // instance fail inside their try blocks and are only printed.
        db!!.close()
    }


}
