package com.oblenix.utils.domain

/**
 * 设备开关时间实体类
 *
 */
data class BootList(
    var bootEndTime: String? = null,
    var bootStartTime: String? = null
)
