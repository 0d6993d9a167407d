/*
 * Creates and seeds the app's SQLite schema and hands out one shared helper. onCreate creates nine
 * tables with create if not exists and seeds Status_power and Weekmisspower only when they are
 * empty, so it can run again on an existing database. onUpgrade runs onCreate again. A version
 * bump therefore adds missing tables but leaves existing tables, their columns and their rows
 * unchanged. getInstance builds the single helper lazily, with double-checked locking on the
 * class.
 */
package com.oblenix.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBOpenHelper(context: Context) : SQLiteOpenHelper(context, DATABASENAME, null, DATABASEVERSION) {


    override fun onCreate(db: SQLiteDatabase) {

        // This table has no key, so identical rows can be stored more than once.
        db.execSQL("create table if not exists ak_Terminal_Ads(begintime text,endtime text,needtimes text," + "file text,pid text,type text,state text,isTop text,userRoleType text,name text)")
        db.execSQL("create table if not exists ak_Terminal_SinglePages(pid text primary key,content text,begTime text,endTime text,roleType text)")
        db.execSQL("create table if not exists ak_Terminal_CheckRecords(id integer primary key autoincrement," + "cardno text,retime text,name text,photo text,depart text,isUpload text,isNeedUp text)")
        // CardNo is the key, so two people cannot share a card number; SQLite does not enforce the
        // varchar lengths.
        db.execSQL(
            "create table if not exists ak_Terminal_personInfo(CardNo varchar(20) not null primary key,"
                    + "CardState varchar(10),No varchar(20),Name varchar(10),Depat varchar(10),HeadImg varchar(50)"
                    + ",FName varchar(10),FHeadImg varchar(50),Type varchar(10),Birthday varchar(20),guid varchar(50)"
                    + ",PersonType varchar(10),Aliases varchar(10),ClsAliases varchar(50)"
                    + ",ClsGuid varchar(50),Code varchar(20))"
        )

        db.execSQL(
            "create table if not exists ak_Terminal_readCardTime(ClsGuid varchar(50),begTime datetime,"
                    + "endTime datetime,guid varchar(50),rmk varchar(50))"
        )
        db.execSQL(
            "create table if not exists ak_Terminal_AD("
                    + "guid text,duration text,begTime text,endTime text,period text,status text,url text,type integer)"
        )
        db.execSQL(
            "create table if not exists ak_Terminal_ADShowRecord(id integer primary key autoincrement,adGuid text,"
                    + "createTime text,showType text,Type text,isPost Integer)"
        )
        // The two power tables are the only ones given seed rows.
        db.execSQL("create table if not exists Weekmisspower(weekmoissid Integer primary key autoincrement,week varchar(10),ontime varchar(10),offtime varchar(10),addtime datetime)")
                db.execSQL("create table if not exists Status_power(timing int)")
                // Each seed row goes only into an empty table, so the run of onCreate from onUpgrade
                // adds no second row to Status_power or Weekmisspower.
                db.execSQL("insert into Status_power select ? where not exists (select * from Status_power)", arrayOf<Any>(1))
                // The seed values are bound as parameters and stored as text as given, for example
                // week 1 with ontime 8:00 and offtime 9:00.
                db.execSQL("insert into Weekmisspower(week,ontime,offtime,addtime) select ?,?,?,? where not exists (select * from Weekmisspower)", arrayOf<Any>("1", "8:00", "9:00", "2015-05-06 10:00:56"))
            }


    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        println("db update-------------")
        // Because of create if not exists, a new column added to an existing table's definition
        // does not reach databases that already have that table.
        onCreate(db)
    }

    companion object {


        val DATABASENAME = "anke.db"
        /**
         * Raising this number makes onUpgrade run on databases stored with a lower version.
         */
        val DATABASEVERSION = 9

        /**
         * Volatile makes sure a thread that skips the synchronized block still sees a fully built
         * helper.
         */
        @Volatile
        private var uniqueInstance: DBOpenHelper? = null

        /**
         * Only the context from the first call is used; contexts passed in later calls are
         * ignored.
         */
        fun getInstance(context: Context): DBOpenHelper? {
            if (uniqueInstance == null) {
                synchronized(DBOpenHelper::class.java) {
                    if (uniqueInstance == null) {
                        uniqueInstance = DBOpenHelper(context)
                    }
                }
            }
            return uniqueInstance
        }

    }
}
