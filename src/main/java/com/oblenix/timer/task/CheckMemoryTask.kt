/*
 * When the free external storage given by AvailableSize is at or below 500 (logged as M), deletes
 * the TakePictures subfolder whose name sorts first. At most one folder goes per call.
 */
package com.oblenix.timer.task

import android.content.Context
import android.util.Log

import com.oblenix.interfaces.FileOperate
import com.oblenix.util.AvailableSize
import com.oblenix.util.PathUtil

import java.io.File
import java.util.Arrays

class CheckMemoryTask(private val context: Context) {

    fun run() {
        val avaleSize = AvailableSize.formatSize(AvailableSize.getAvailableExternalMemorySize())
        Log.i("CheckMemoryTask", "手机可用存储空间大小---------------" + avaleSize + "M")
        if (avaleSize <= 500) {
            val rootDir = PathUtil(context).dirPath
            val takePath = rootDir + "TakePictures"
            val file = File(takePath)
            if (file.exists()) {
                val files = file.listFiles()
                if (files != null && files.size > 0) {
                    // 按名称排序后删除最早的目录
                    Arrays.sort(files) { lhs, rhs -> lhs.name.compareTo(rhs.name, ignoreCase = true) }
                    val fs = FileOperate()
                    fs.deleteFolder(files[0])
                    // deleteFolder runs first so the folder is empty when delete() is called on
                    // it.
                    files[0].delete()
                }
            }
        }
    }
}
