package com.oblenix.utils.domain

/**
 * 排队数据
 */
data class WaitList(
    //    背景音乐名称
    var backMusic: String = "",
    //    背景音乐路径
    var backMusicUrl: String = "",
    //    背景音乐音量
    var backMusicVolum: String = "",
    //开始时间
    var beginTime: String = "",
    //显示效果
    var displayEffect: String = "",
    //    结束时间
    var endTime: String = ""
)
