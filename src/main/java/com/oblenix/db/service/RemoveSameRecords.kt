/*
 * Removes rows that are identical in every column from a named table. It copies the distinct rows
 * into a temporary table, empties the original and copies them back, all in one transaction that
 * rolls back if any step throws. The database is closed afterwards.
 */
package com.oblenix.db.service

import android.content.Context

import com.oblenix.db.DBOpenHelper

class RemoveSameRecords(context: Context) {
    internal var dbOpenHelper: DBOpenHelper

    init {
        this.dbOpenHelper = DBOpenHelper(context)
    }

    /**
     * 删除表中重复的数据行
     */
    fun removeSameRecords(tableName: String) {
        val db = dbOpenHelper.readableDatabase
        try {
            db.beginTransaction()
            //创建一张表来存放不同的数据行
            db.execSQL("create temp table Tmp as select * from $tableName where 0")
            db.execSQL("insert into Tmp select distinct * from $tableName")
            db.execSQL("delete from $tableName")
            db.execSQL("insert into $tableName select * from Tmp")
            db.execSQL("drop table Tmp")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
    }
}
