/*
 * Holds a message, a state flag that defaults to false, a timestamp and an untyped list.
 */
package com.oblenix.utils.domain

data class AllTaskInfo(
    var Message: String? =null,
    var State: Boolean =false,
    var Timestamp: String?=null,
    var Obj: List<*>?=null
)
