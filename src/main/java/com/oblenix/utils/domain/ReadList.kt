/*
 * Holds content, a readType and a time span, all as nullable Strings.
 */
package com.oblenix.utils.domain

data class ReadList(
	var beginTime:String? = null,
	var content:String? = null,
	var endTime:String? = null,
	var readType:String? = null
)
