/*
 * Wipes the app's local data. Cache, files, preferences and any given folders lose only the files
 * directly inside them, and their sub-folders stay; table rows are deleted through the shared
 * DBOpenHelper; deleteFolderFile is the recursive variant that can also remove the folder itself.
 */
package com.oblenix.util

import android.content.Context
import android.os.Environment
import com.oblenix.db.DBOpenHelper
import java.io.File

/**
 * Clears the app's local data: caches, table rows, preference files, files and named folders.
 */
object DataCleanManager {

    fun cleanInternalCache(context: Context) {
        deleteFilesByDirectory(context.cacheDir)
    }

    fun cleanExternalCache(context: Context) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteFilesByDirectory(context.externalCacheDir)
        }
    }

    /**
     * Deletes every row of every table in the app's database. The database stays open, so the
     * services that hold it go on working on the empty tables.
     */
    fun cleanTableData(context: Context) {
        // Throws when getInstance gives null.
        val db = DBOpenHelper.getInstance(context)!!.writableDatabase
        val tables = ArrayList<String>()
        // Skips SQLite's own tables and android_metadata, so only app tables are emptied and every
        // table's schema stays.
        val cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite_%' and name != 'android_metadata'", null)
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0))
        }
        // The names are collected and the cursor closed first, so no query is open while the
        // tables change.
        cursor.close()
        for (table in tables) {
            db.execSQL("delete from $table")
        }
    }

    fun cleanSharedPreference(context: Context) {
        // shared_prefs lies beside the files folder, inside the app's data folder.
        deleteFilesByDirectory(File(context.filesDir.parent, "shared_prefs"))
    }

    fun cleanFiles(context: Context) {
        deleteFilesByDirectory(context.filesDir)
    }

    /**
     * Everything above, then the files directly inside each given folder.
     */
    fun cleanApplicationData(context: Context, vararg filepath: String) {
        cleanInternalCache(context)
        cleanExternalCache(context)
        cleanTableData(context)
        cleanSharedPreference(context)
        cleanFiles(context)
        for (path in filepath) {
            deleteFilesByDirectory(File(path))
        }
    }

    /**
     * Deletes everything under filePath; the folder (or file) itself too when deleteThisPath.
     */
    fun deleteFolderFile(filePath: String, deleteThisPath: Boolean) {
        val file = File(filePath)
        if (file.isDirectory) {
            // listFiles gives null when the folder cannot be read, and then only the path itself
            // is deleted, if deleteThisPath asks for it.
            file.listFiles()?.forEach { deleteFolderFile(it.absolutePath, true) }
        }
        if (deleteThisPath) {
            file.delete()
        }
    }

    // Only the files directly inside the directory; sub-folders stay.
    private fun deleteFilesByDirectory(directory: File?) {
        directory?.listFiles()?.forEach { if (it.isFile) it.delete() }
    }
}
