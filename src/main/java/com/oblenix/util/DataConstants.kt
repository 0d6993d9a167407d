/*
 * Holds app-wide defaults in one object: server and upload addresses, timing values, device
 * settings and the preferences file name that SharePreferenceUtil opens. Most entries are
 * read-only, but CPU and activityState are mutable shared state.
 */
package com.oblenix.util

object DataConstants {
    /*同步阈值时间，单位秒*/
    val HEART_SPEED_TIME=180
    /*************************SharPreference配置文件存储位置********************/
    val SAVE_CONFIG = "saveConfig"//配置用的SharPreference
    /**
     * Declared var, so any code can reassign it at runtime, and every later reader sees the new
     * value.
     */
    var CPU = 2
    val PARTITION_READ = 0
    val ReadMode = 0
    val ISNEWCPU = 2
    val MACTEX = "0001-01-01-00002"
    val READER = "2"
    val CLEAR_PHOTO_TIME="06/01 00:00:00"
    val DOMAINNAME = "http://server.example/"
    val WEATHER_URL = "http://www.weather.com.cn/data/cityinfo/"
    /*标注用户是否在闲置状态*/
    var activityState = -1
    val UPLOADLOG = "http://file.example/ashx/OtherFileServer/FileLogUpload.ashx"
    val UPLOADPIC = "http://file.example/ashx/OtherFileServer/FileUpload.ashx?"
    val DOWNLOADMUSIC = "http://www.example/TerminalAudio/"
    val APP_VERSION = "示例多媒体非触摸查询系统"
    val STAND_BY_TIME=30
    val CODE_DEVICE_NAME = "Newland Auto-ID NLS IOTC PRDs HID KBW"
}
