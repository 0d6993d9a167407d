/*
 * Builds request URLs for the server from three sources: the domain name held by
 * SharePreferenceUtil, the "name" entry of the classpath resource interface.properties, and the
 * entry mapped to a caller-supplied key. Arguments are then appended in parentheses, and an
 * optional query string follows. getInstance must run before connect or getValue, because it fills
 * the shared companion fields that those methods dereference with !!. The class is a lazily
 * created singleton, and its creation is guarded by LOCK.
 */
package com.oblenix.other.service

import android.content.Context
import com.oblenix.util.SharePreferenceUtil
import java.io.IOException
import java.util.Properties

class ReadProperties {

    /**
     * 查询服务器域名
     * @return String
     * */
    fun readHost(): String {
        //服务器域名
        return sp!!.domainName + "/"
    }

    //判断 增 删  改查
    fun connect(connect: String?, key: String, type: String?, mac: String?, id: String?): String {

        val sb = StringBuilder()
        var connect = connect
        if (type != null && mac != null && id != null) {
            connect = sb.append(readHost()).append(singleton!!.getValue("name"))
                    .append("/").append(singleton!!.getValue(key)).append("(").append(mac).append(",").append(type).append(",").append(id).append(")").toString()
        }
        return connect!!
    }

    /**
     * Unlike the five-argument overload, this one orders the arguments mac, id, type. The null
     * pattern of type, mac and id selects one branch. A pattern that matches no branch, such as
     * type set but mac null, keeps the passed-in connect.
     */
    fun connect(connect: String?, key: String, type: String?, mac: String?, id: String?, params: Map<String, String>?): String {

        val sb = StringBuilder()
        var connect = connect
        if (type != null && mac != null && id != null) {
            connect = sb.append(readHost()).append(singleton!!.getValue("name"))
                    .append("/").append(singleton!!.getValue(key)).append("(").append(mac).append(",").append(id).append(",").append(type).append(")").toString()

        } else if (type == null && mac != null && id == null) {
            connect = sb.append(readHost()).append(singleton!!.getValue("name"))
                    .append("/").append(singleton!!.getValue(key)).append("(").append(mac).append(")").toString()
        } else if (type == null && mac == null && id == null) {
            connect = sb.append(readHost()).append(singleton!!.getValue("name"))
                    .append("/").append(singleton!!.getValue(key)).toString()
        } else if (type == null && mac != null && id != null) {
            connect = sb.append(readHost()).append(singleton!!.getValue("name"))
                    .append("/").append(singleton!!.getValue(key)).append("(").append(mac).append(",").append(id).append(")").toString()

        }
        if (params != null) {
            if (params.keys.size > 0) {
                // Each entry is appended as key=value&, so params {a=1} turn "h/n/k" into
                // "h/n/k?a=1&", with a trailing ampersand.
                connect = connect + "?"
                for (str in params.keys) {
                    connect = connect + str + "=" + params[str] + "&"
                }
            }
        }
        return connect!!
    }

    /**
     * Returns an empty string, not null, when the key is absent from the loaded properties.
     */
    fun getValue(key: String): String {
        var str = ""
        if (prop!!.containsKey(key)) {
            str = prop!!.getProperty(key)
        }
        return str
    }

    companion object {
        private var sp: SharePreferenceUtil? = null

        private val LOCK = Any()
        private var prop: Properties? = null


        private var singleton: ReadProperties? = null

        fun getInstance(context: Context): ReadProperties {
            synchronized(LOCK) {
                if (singleton == null) {
                    try {
                        sp = SharePreferenceUtil.getInstance(context)
                        singleton = ReadProperties()
                        prop = Properties()
                        // prop is assigned before load runs. If load throws IOException, the error
                        // is only printed, and the singleton is still returned with whatever prop
                        // holds.
                        prop!!.load(ReadProperties::class.java.getResourceAsStream("/interface.properties"))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
                return singleton!!
            }
        }
    }
}
