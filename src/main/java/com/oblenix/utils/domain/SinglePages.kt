/*
 * Holds content with an id, roleType and time span, each a nullable String.
 */
package com.oblenix.utils.domain

data class SinglePages(
	var id:String? =null,
	var content:String? =null,
	var begTime:String? =null,
	var endTime:String? =null,
	var roleType:String? =null
)
