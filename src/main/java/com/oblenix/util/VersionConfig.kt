/*
 * Reads this app's own version code from the package manager; if the lookup fails, the error is
 * logged under the "VersionConfig" tag and -1 is returned instead of throwing.
 */
package com.oblenix.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object VersionConfig {

    /**
     * The installed version code of this app, or -1 when the package manager cannot tell.
     */
    fun getVerCode(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("VersionConfig", e.toString())
            -1
        }
    }
}
