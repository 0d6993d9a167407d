/*
 * Measures free external storage as available blocks times block size; formatSize divides by 1024
 * twice in integer division, so the -1 for unmounted storage comes out as 0.
 */
package com.oblenix.util

import android.os.Environment
import android.os.StatFs

object AvailableSize {

    /**
     * Free bytes on external storage, or -1 when it is not mounted.
     */
    fun getAvailableExternalMemorySize(): Long {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return -1
        }
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    /**
     * Bytes in whole megabytes, e.g. 524288000 gives 500.
     */
    fun formatSize(size: Long): Long {
        return size / 1024 / 1024
    }
}
