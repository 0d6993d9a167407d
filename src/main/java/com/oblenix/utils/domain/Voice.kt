/*
 * Immutable data class holding five required string fields, with generated equality and copy.
 */
package com.oblenix.utils.domain

data class Voice(val isRead: String, val begin: String, val end: String, val temp: String, val type: String)
