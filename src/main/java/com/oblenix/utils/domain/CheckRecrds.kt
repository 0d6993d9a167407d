package com.oblenix.utils.domain

// 签到签退对象
data class CheckRecrds(
    var id: Int? =null, //自增ID
    var cardno:String ?=null, //签到卡号
    var retime: String? =null,   //签到时间
    var name: String? =null,     //卡名称
    var photo: String? =null,   //图片地址
    var depart: String? =null

    , // 班级
    var isUpload: String? =null,
    // 是否已上传
    var isNeedUp: String? =null
    // 是否需要上传
)
