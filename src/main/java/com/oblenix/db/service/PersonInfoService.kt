/*
 * Stores and reads person records in ak_Terminal_personInfo through a writable database taken from
 * the shared DBOpenHelper when the object is built. save replaces the whole table with a list in
 * one transaction, under the write lock. selectPersonInfo reads every row into a map keyed by card
 * number. The other methods clear the table, or delete or replace rows by guid. Only save takes a
 * lock, so the other methods run without one.
 */
package com.oblenix.db.service

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.oblenix.db.DBOpenHelper
import com.oblenix.utils.domain.Information
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**人员信息
 * 包含卡号,编号等
 * 实现Information的增,删,改,查方法
 */

class PersonInfoService(context: Context) {
    /**
     * In the helper code shown, getInstance does not return null, so the !! does not fail.
     */
    private val dbOpenHelper = DBOpenHelper.getInstance(context)!!
    /**
     * 获取读写锁
     * 写操作需要多线程互斥访问，获取写锁成功才可以进行写操作，否则写线程只能阻塞等待；
     *
     * 读操作不涉及多线程互斥访问，多个读线程可以同时持有读锁，只要没有任何线程持有“写锁”
     */

    private val personInfolock: ReadWriteLock = ReentrantReadWriteLock()

    /**
     * These locks are public, so callers can take them. Inside this class only save takes the
     * write lock, and nothing takes the read lock.
     */
    var personInforeadLock: Lock = personInfolock.readLock()
    var personInfowriteLock: Lock = personInfolock.writeLock()

    private val db: SQLiteDatabase?

    init {
        this.db = dbOpenHelper.writableDatabase
    }

    fun save(infolist: List<Information>): Boolean {
        var result = false
        personInfowriteLock.lock()
        try {
            db!!.beginTransaction()
            // The delete is part of the transaction, so if any insert fails the old rows come back
            // when the transaction ends.
            db.execSQL("delete from ak_Terminal_personInfo", arrayOf<Any>())
            for (information in infolist) {
                // Destructuring goes by Information's component order, not by name, so this list
                // must follow the order in which its properties are declared.
                val (cardNo, no, name, depat, headImg, fName, fHeadImg, type, birthday, guid, personType, aliases, clsAliases, clsGuid, code, cardState) = information

                // A null field makes its !! throw, which rolls back the whole save. For example,
                // one person with a null birthday leaves the table unchanged and save returns
                // false.
                db.execSQL(
                    "insert into ak_Terminal_personInfo(CardNo,CardState,No,Name,Depat,HeadImg,FName,FHeadImg,Type,Birthday,guid,PersonType,Aliases,ClsAliases,ClsGuid,Code) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    arrayOf(
                        cardNo!!, cardState!!, no!!, name!!, depat!!, headImg!!, fName!!, fHeadImg!!, type!!, birthday!!,
                        guid!!, personType!!, aliases!!, clsAliases!!, clsGuid!!, code!!
                    )
                )
                Log.i("张三", "卡号:+$cardNo \n 编号$no")
            }

            result = true
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("张三", "错误${Unit}")
            e.printStackTrace()
            result = false
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back.
            db?.endTransaction()
        }

        personInfowriteLock.unlock()
        return result//false表示假的 没成功
    }

    // 查询ak_Terminal_personInfo表中所有人员信息
    fun selectPersonInfo(): HashMap<String, Information> {
        val personInfoHashMap = HashMap<String, Information>()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from ak_Terminal_personInfo", arrayOfNulls<String>(0))
            while (cursor!!.moveToNext()) {
                // The constructor arguments are positional, so this order must match Information's
                // declaration; columns are looked up by name, so their order in the table does not
                // matter.
                val information = Information(
                    cursor.getString(cursor.getColumnIndex("CardNo")), cursor.getString(cursor.getColumnIndex("No")),
                    cursor.getString(cursor.getColumnIndex("Name")), cursor.getString(cursor.getColumnIndex("Depat")),
                    cursor.getString(cursor.getColumnIndex("HeadImg")), cursor.getString(cursor.getColumnIndex("FName")),
                    cursor.getString(cursor.getColumnIndex("FHeadImg")), cursor.getString(cursor.getColumnIndex("Type")),
                    cursor.getString(cursor.getColumnIndex("Birthday")), cursor.getString(cursor.getColumnIndex("guid")),
                    cursor.getString(cursor.getColumnIndex("PersonType")), cursor.getString(cursor.getColumnIndex("Aliases")),
                    cursor.getString(cursor.getColumnIndex("ClsAliases")), cursor.getString(cursor.getColumnIndex("ClsGuid")),
                    cursor.getString(cursor.getColumnIndex("Code")), cursor.getString(cursor.getColumnIndex("CardState"))
                )
                // CardNo is the table's primary key, so no two rows overwrite each other in the
                // map.
                personInfoHashMap[information.cardNo!!] = information
            }

        } catch (e: Exception) {
            // On an error the map is returned with only the rows read before the failure.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return personInfoHashMap
    }

    /**
     * 删除全部人员信息
     */
    fun deleteAll() {
        try {
            // Runs outside any lock or transaction, unlike save.
            db!!.execSQL("delete from ak_Terminal_personInfo", arrayOf<Any>())
            println("删除成功")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 根据guid删除人员信息
     *
     * @param guid
     * 要删除人员的标识
     */
    fun deletePersonInfoByGuid(guid: String) {
        try {
            db!!.execSQL("delete from ak_Terminal_personInfo where guid = ?", arrayOf<Any>(guid))
            println("删除成功")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 根据guid修改人员信息
     * The person's row is replaced by info (added when there is none).
     *
     * @param guid
     * 要修改人员的标识
     */
    fun updatePersonInfoByGuid(guid: String, info: Information) {
        try {
            // Deleting by guid first, then replace, also drops any other row holding the same
            // CardNo, because of the primary key. The result is at most one row for this person.
            db!!.execSQL("delete from ak_Terminal_personInfo where guid = ?", arrayOf<Any>(guid))
            // The guid column is filled from the guid argument, not from info.guid.
            db.execSQL(
                "replace into ak_Terminal_personInfo(CardNo,CardState,No,Name,Depat,HeadImg,FName,FHeadImg,Type,Birthday,guid,PersonType,Aliases,ClsAliases,ClsGuid,Code) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                arrayOf(info.cardNo, info.cardState, info.num, info.name, info.depat, info.headImg, info.fName, info.fHeadImg,
                    info.type, info.birthday, guid, info.personType, info.aliases, info.clsAliases, info.clsGuid, info.code)
            )
            println("修改成功")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun closeDB() {
        // Closes the database object from the shared helper, which this service uses for every
        // query.
        db!!.close()
    }

}
