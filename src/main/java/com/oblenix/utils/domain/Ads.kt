package com.oblenix.utils.domain

/**
 * 广告实体类
 *
 */
data class Ads(
    //开始播放时间
    var begintime: String?,
    //结束播放时间
    var endtime: String?,
    //播放次数
    var needtimes: String?,
    var file: String?,//文件路径
    var pid: String?,//文件id
    var type: String?,//文件类型
    var state: String?,//文件状态
    var isTop: String?,//是否推荐
    var userRoleType: String?,//用户身份
    var name: String?
)
