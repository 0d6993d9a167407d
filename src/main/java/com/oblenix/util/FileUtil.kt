/*
 * Maps a download URI to a local cache location: the text after its last slash becomes a file name
 * inside dirPath/dir, and that folder is created if missing.
 */
package com.oblenix.util

import android.os.Environment
import android.util.Log

import java.io.File

object FileUtil {
    private val TAG = "FileUtil"
    fun getCacheFile(imageUri: String, dir: String, dirPath: String): File? {
        var file: File? = null
        // If external storage is not mounted, nothing is created and null is returned.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val cacheDir = File(dirPath)
            val fileName = getFileName(imageUri, dir)
            val cacheDirPath =  File(cacheDir.path + "/" + dir)

            if (!cacheDirPath.exists()) {
                cacheDirPath.mkdirs()
            }
            // This only builds the path; the file itself is not created here.
            file = File(cacheDirPath, fileName)
            Log.i(TAG, "exists:" + file.exists() + ",file:" + cacheDirPath + ",file:" + fileName)
        }
        return file
    }

    fun getFileName(path: String, dir: String): String {
        return path.substring(path.lastIndexOf("/") + 1)
    }

}
