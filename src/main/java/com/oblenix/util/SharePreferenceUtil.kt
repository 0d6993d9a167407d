/*
 * Stores device settings in a private SharedPreferences file named by DataConstants.SAVE_CONFIG,
 * reached through one process-wide instance from getInstance. Each property reads its own key
 * straight from the preferences, so an unset key yields an empty string or 0 rather than the
 * DataConstants values. Writes go through one shared editor and are committed at once. The context
 * passed on the first getInstance call is the one kept; contexts passed on later calls are
 * ignored.
 */
package com.oblenix.util

import android.content.Context

class SharePreferenceUtil(context: Context) {
    private val sp = context.getSharedPreferences(DataConstants.SAVE_CONFIG, Context.MODE_PRIVATE)
    private val editor = sp.edit()


    companion object {
        @Volatile
        var instance: SharePreferenceUtil? = null

        fun getInstance(context: Context): SharePreferenceUtil {
            // The outer test skips locking once the instance exists. The inner test stops two
            // racing threads from each building an instance.
            if (instance == null) {
                synchronized(SharePreferenceUtil::class) {
                    if (instance == null)
                        instance = SharePreferenceUtil(context)
                }
            }
            return instance!!
        }
    }

    var mac: String
        get() = sp.getString("mac", "")!!
        set(codeKey) {
            editor.putString("mac", codeKey)
            // commit writes synchronously on the calling thread, so the value is stored before the
            // setter returns.
            editor.commit()
        }
    var domainName: String
    get() = sp.getString("domainName", "")!!
    set(codeKey) {
        editor.putString("domainName", codeKey)
        editor.commit()
    }
    var isNewCpu: Int
        get() = sp.getInt("isNewCpu", 0)
        set(state) {
            editor.putInt("isNewCpu", state)
            editor.commit()
        }

    var reader: String?
        get() = sp.getString("reader", "")
        set(codeKey) {
            editor.putString("reader", codeKey)
            editor.commit()
        }
    var clearPhotoTime: String
        get() = sp.getString("clearPhotoTime", "")!!
        set(codeKey) {
            editor.putString("clearPhotoTime", codeKey)
            editor.commit()
        }

    var standbyTime: Int
        get() = sp.getInt("standbyTime", 0)
        set(state) {
            editor.putInt("standbyTime", state)
            editor.commit()
        }

    var heartSpeedTime: Int
        get() = sp.getInt("heartSpeedTime", 0)
        set(state) {
            editor.putInt("heartSpeedTime", state)
            editor.commit()
        }

    var partitionRead: Int
        get() = sp.getInt("partitionRead", 0)
        set(state) {
            editor.putInt("partitionRead", state)
            editor.commit()
        }

    /**
     * The stored key is "ReadMode", capitalized unlike the other keys.
     */
    var readMode: Int
        get() = sp.getInt("ReadMode", 0)
        set(state) {
            editor.putInt("ReadMode", state)
            editor.commit()
        }

}
