package com.oblenix.utils.domain

/**
 * 定位实体类
 *
 */
data class City(
    var cityName: String? = null,//城市名称
    var cityCode: String? =null//城市编码
)
