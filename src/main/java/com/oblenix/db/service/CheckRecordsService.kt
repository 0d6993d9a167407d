/*
 * Stores, changes, deletes and reads check records in the ak_Terminal_CheckRecords table, using
 * one SQLite connection taken from DBOpenHelper when the object is built. Each writing method
 * takes the write half of this object's read-write lock, runs its statements in a transaction, and
 * ends the transaction and unlocks in finally. The list readers take the read half, and selectTime
 * takes no lock. Errors are printed and swallowed: a failed write ends without being marked
 * successful, so it is rolled back, and a failed read returns the rows gathered so far. Upload
 * state is held in isUpload and isNeedUp, which the update methods set and find, selectUpFile and
 * selectAllNeedUploadRecord filter on.
 */
package com.oblenix.db.service

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblenix.db.DBOpenHelper
import com.oblenix.utils.domain.CheckRecrds

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

class CheckRecordsService(context: Context) {
    /**
     * getInstance(context)!! throws a NullPointerException in the constructor if no helper is
     * returned.
     */
    private val dbOpenHelper: DBOpenHelper = DBOpenHelper.getInstance(context)!!

    /**
     * The lock belongs to this instance, so it only orders calls made through the same
     * CheckRecordsService object; readers may overlap, and a writer runs alone.
     */
    private val checkRecordlock: ReadWriteLock = ReentrantReadWriteLock() // 读写锁
    /**
     * These are public vars, so code that replaces them changes which lock every method below
     * takes.
     */
    var checkRecordreadLock: Lock = checkRecordlock.readLock() // 读锁
    var checkRecordwriteLock: Lock = checkRecordlock.writeLock() // 写锁

    /**
     * Opened once and shared by every method until closeDB closes it.
     */
    private val db: SQLiteDatabase? = dbOpenHelper.writableDatabase

    fun save(checkRecrds: CheckRecrds) {
        // All seven fields must be non-null; a null makes !! throw inside the try, so nothing is
        // inserted and the caller sees no error. id is not in the column list, so its value comes
        // from the table's own default.
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            db.execSQL("insert into ak_Terminal_CheckRecords(cardno,retime,name," + "photo,depart,isUpload,isNeedUp) values(?,?,?,?,?,?,?)", arrayOf(checkRecrds.cardno!!, checkRecrds.retime!!, checkRecrds.name!!, checkRecrds.photo!!, checkRecrds.depart!!, checkRecrds.isUpload!!, checkRecrds.isNeedUp!!))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // endTransaction without setTransactionSuccessful rolls the insert back. If db itself
            // was null, db!! threw before beginTransaction and the safe call skips ending a
            // transaction that never started, while the lock is still released.
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }

    }

    fun selectTime(cardno: String, bTime: String, eTime: String): Int {
        // count(0) always yields exactly one row, and BETWEEN includes both ends. If reading the
        // row throws, i stays 0, so that failure reads the same as no matching records.
        val cursor = this.db!!.rawQuery("select count(0) from ak_Terminal_CheckRecords where cardno = ? and retime between ? and ?", arrayOf(cardno, bTime, eTime))
        // Unlike the other readers, this query runs before the try, so an error from rawQuery
        // reaches the caller rather than being printed.
        var i = 0
        try {
            while (cursor!!.moveToNext()) {
                i = cursor.getInt(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return i
    }

    /***
     * 删除指定Cardno
     *
     * @param cardno
     *
     */
    fun delete(cardno: String) {
        // Removes every row with this cardno; if no row matches, the transaction commits with no
        // change.
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            db.execSQL("delete from ak_Terminal_CheckRecords where cardno=?", arrayOf<Any>(cardno))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }
    }

    fun deleteRecord(timeStemp: String) {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            // Removes every row whose retime compares less than or equal to timeStemp under
            // SQLite's rules, so the given moment itself is included.
            db.execSQL("delete from ak_Terminal_CheckRecords where retime<=?", arrayOf<Any>(timeStemp))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }
    }

    /***
     * 删除指定id的记录
     *
     * @param id
     */
    fun deleteRecordById(id: Int) {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            // Deleting an id that is not present changes nothing and is not reported.
            db.execSQL("delete from ak_Terminal_CheckRecords where id =?", arrayOf<Any>(id))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }
    }

    /***
     * 删除所有记录
     */
    fun deleteAll() {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            // Empties the table but keeps the table itself.
            db.execSQL("delete from ak_Terminal_CheckRecords", arrayOf())
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }
    }

    /**
     * 删除name和isUpload均为null的记录
     */
    fun deleteNull() {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            // Both columns must be null; a row with only one of them null is kept.
            db.execSQL("delete from ak_Terminal_CheckRecords where name is null and isUpload is null", arrayOf())
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }
    }

    fun updateIsUpload(list: List<CheckRecrds>) {
        checkRecordwriteLock.lock()
        try {
            // All updates share one transaction, so either every listed row is marked or, if any
            // id is null or a statement fails, none are. An empty list commits with no change.
            db!!.beginTransaction()
            for (checkRecrds in list) {
                // Marks the row as uploaded and clears its isNeedUp flag, so deleteAllUploaded,
                // which needs isNeedUp '1', no longer matches it.
                db.execSQL("update ak_Terminal_CheckRecords set isUpload= '1' , isNeedUp='0' where id= ?", arrayOf(checkRecrds.id!!))
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }

    }

    fun updateIsNeedUp(id: Int) {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            // Sets isNeedUp to 1; updateIsReNeedUp sets 0 and updateIsInUp sets -1, and
            // selectUpFile picks rows by this value.
            db.execSQL("update ak_Terminal_CheckRecords set isNeedUp= 1 where id= ?", arrayOf(id))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }

    }

    fun updateIsReNeedUp(id: Int) {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            db.execSQL("update ak_Terminal_CheckRecords set isNeedUp= 0 where id= ?", arrayOf(id))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }

    }

    fun updateIsInUp(id: Int) {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            // Stores -1, a third state next to the 1 and 0 written by the two methods above.
            db.execSQL("update ak_Terminal_CheckRecords set isNeedUp= -1 where id= ?", arrayOf(id))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }

    }

    fun update(checkRecrds: CheckRecrds) {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            // Overwrites every column of the row with this id, so all eight fields, id included,
            // must be non-null or the whole update is skipped.
            db.execSQL("update ak_Terminal_CheckRecords set cardno=?,retime=?,name=?,photo=?,depart=?,isUpload=?,isNeedUp=? where id=?", arrayOf<Any>(checkRecrds.cardno!!, checkRecrds.retime!!, checkRecrds.name!!, checkRecrds.photo!!, checkRecrds.depart!!, checkRecrds.isUpload!!, checkRecrds.isNeedUp!!, checkRecrds.id!!))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }
    }

    /****
     * 从数据库中查询指定上传状态的记录（最多100条）
     * @param isUpload
     * 为发送的状态如:0为未发送，1为已发送
     * @return checkRecrds集合
     */
    fun find(isUpload: String): List<CheckRecrds> {
        // The read lock lets several readers run together but waits while any writer holds the
        // write lock.
        checkRecordreadLock.lock()
        val list = ArrayList<CheckRecrds>()
        var cursor: Cursor? = null
        try {
            // limit 0,100 returns at most 100 rows, and with no ORDER BY they come in whatever
            // order SQLite scans them.
            cursor = db!!.rawQuery("select * from ak_Terminal_CheckRecords where isUpload = ? limit 0,100", arrayOf(isUpload))
            while (cursor!!.moveToNext()) {
                // getColumnIndex returns -1 for a missing column, which makes the getter throw;
                // the catch then returns only the rows read so far.
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val retime = cursor.getString(cursor.getColumnIndex("retime"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val photo = cursor.getString(cursor.getColumnIndex("photo"))
                val depart = cursor.getString(cursor.getColumnIndex("depart"))
                val cardno = cursor.getString(cursor.getColumnIndex("cardno"))
                val isNeedUp = cursor.getString(cursor.getColumnIndex("isNeedUp"))
                // The isUpload argument is stored in each record in place of the column value,
                // which the WHERE clause makes equal to it.
                list.add(CheckRecrds(id, cardno, retime, name, photo, depart, isUpload, isNeedUp))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            checkRecordreadLock.unlock()
        }
        return list
    }

    /**
     * 从数据表中查询图片
     */
    fun selectUpFile(isNeed: String): ArrayList<CheckRecrds> {
        checkRecordreadLock.lock()
        val list = ArrayList<CheckRecrds>()
        var cursor: Cursor? = null
        try {
            // Same 100-row cap as find, but the filter is on isNeedUp.
            cursor = db!!.rawQuery("select * from ak_Terminal_CheckRecords where isNeedUp = ? limit 0,100", arrayOf(isNeed))
            while (cursor!!.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val retime = cursor.getString(cursor.getColumnIndex("retime"))
                val cardno = cursor.getString(cursor.getColumnIndex("cardno"))
                val photo = cursor.getString(cursor.getColumnIndex("photo"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                // Only id, retime, cardno, photo and name are filled; depart, isUpload and
                // isNeedUp keep whatever the no-argument constructor sets.
                val checkRecrds = CheckRecrds()
                checkRecrds.id = id
                checkRecrds.retime = retime
                checkRecrds.cardno = cardno
                checkRecrds.photo = photo
                checkRecrds.name = name
                list.add(checkRecrds)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            checkRecordreadLock.unlock()
        }
        return list
    }

    /**
     * 查询全部记录（包含上传和未上传的）
     *
     * @return list
     */
    fun selectAllRecord(): ArrayList<CheckRecrds> {
        checkRecordreadLock.lock()
        val list = ArrayList<CheckRecrds>()
        var cursor: Cursor? = null
        try {
            // No WHERE or LIMIT, so the whole table is loaded into memory at once.
            cursor = db!!.rawQuery("select * from ak_Terminal_CheckRecords ", null)
            while (cursor!!.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val retime = cursor.getString(cursor.getColumnIndex("retime"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val photo = cursor.getString(cursor.getColumnIndex("photo"))
                val depart = cursor.getString(cursor.getColumnIndex("depart"))
                val cardno = cursor.getString(cursor.getColumnIndex("cardno"))
                val isNeedUp = cursor.getString(cursor.getColumnIndex("isNeedUp"))
                val isUpload = cursor.getString(cursor.getColumnIndex("isUpload"))
                val checkRecrds = CheckRecrds()
                checkRecrds.id = id
                checkRecrds.retime = retime
                checkRecrds.cardno = cardno
                checkRecrds.photo = photo
                checkRecrds.name = name
                checkRecrds.depart = depart
                checkRecrds.isNeedUp = isNeedUp
                checkRecrds.isUpload = isUpload
                list.add(checkRecrds)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            checkRecordreadLock.unlock()
        }
        return list
    }

    /**
     *
     * 查询指定上传状态的全部记录
     *
     * @param isUpload
     * 上传状态，'0'为未上传
     * @return list
     */
    fun selectAllNeedUploadRecord(isUpload: String): ArrayList<CheckRecrds> {
        checkRecordreadLock.lock()
        val list = ArrayList<CheckRecrds>()
        var cursor: Cursor? = null
        try {
            // Same filter as find but with no row cap, so every matching record is returned.
            cursor = db!!.rawQuery("select * from ak_Terminal_CheckRecords where isUpload = ?", arrayOf(isUpload))
            while (cursor!!.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val retime = cursor.getString(cursor.getColumnIndex("retime"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val photo = cursor.getString(cursor.getColumnIndex("photo"))
                val depart = cursor.getString(cursor.getColumnIndex("depart"))
                val cardno = cursor.getString(cursor.getColumnIndex("cardno"))
                val isNeedUp = cursor.getString(cursor.getColumnIndex("isNeedUp"))
                val checkRecrds = CheckRecrds()
                checkRecrds.id = id
                checkRecrds.retime = retime
                checkRecrds.cardno = cardno
                checkRecrds.photo = photo
                checkRecrds.name = name
                checkRecrds.depart = depart
                checkRecrds.isNeedUp = isNeedUp
                checkRecrds.isUpload = isUpload
                list.add(checkRecrds)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            checkRecordreadLock.unlock()
        }
        return list
    }

    /**
     * 删除所有上传过得数据
     */
    fun deleteAllUploaded() {
        checkRecordwriteLock.lock()
        try {
            db!!.beginTransaction()
            // A row is deleted only when both flags are '1'; a row that updateIsUpload marked
            // (isUpload '1', isNeedUp '0') stays.
            db.execSQL("delete from ak_Terminal_CheckRecords where isUpload = '1' and isNeedUp = '1'")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.endTransaction()
            checkRecordwriteLock.unlock()
        }
    }

    fun closeDB() {
        // Closes the shared connection without taking the lock, so it should run only after other
        // calls on this object have finished. After it, the other methods fail on the closed
        // database: most print and swallow the error, but selectTime's query error reaches its
        // caller.
        db!!.close()

    }
}
