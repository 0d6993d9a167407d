/*
 * Holds a time span as unparsed nullable begTime and endTime Strings, plus identifiers.
 */
package com.oblenix.utils.domain

data class ReadCardTime(
	var clsGuid:String? = null,
	var begTime:String? = null,
	var endTime:String? = null,
	var guid:String? = null,
	var rmk:String? = null
)
