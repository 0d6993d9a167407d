/*
 * Pairs an integer boot time with a string and sorts instances by bootTime in ascending order.
 */
package com.oblenix.utils.domain

/**
 * 时间计算比较的实体类
 *
 */
data class CompareTime(
    var bootTime: Int = 0,
    //开关机开始时间
    var time: String? = null
) : Comparable<CompareTime> {
    override fun compareTo(another: CompareTime): Int {
        return this.bootTime - another.bootTime
    }
}
