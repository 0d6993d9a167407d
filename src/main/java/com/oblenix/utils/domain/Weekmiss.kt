/*
 * Mutable serializable record where every field has a default, so it can be built with no
 * arguments.
 */
package com.oblenix.utils.domain

import java.io.Serializable

data class Weekmiss(
    var weekmoissid: Int = 0,
    var week: String? = null,
    var offtime: String? = null,
    var ontime: String? = null,
    var timing: Int = 0,
    val serialVersionUID: Long = 1L
) : Serializable {

}
