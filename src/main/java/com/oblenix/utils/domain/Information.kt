/*
 * Holds one mutable record of sixteen nullable String fields, all defaulting to null, so it can be
 * built empty and filled in later.
 */
package com.oblenix.utils.domain

/**
 * Generated equals and copy cover every field.
 */
data class Information(
    var cardNo:String? =null,//卡片编号
    var num:String? =null,
    var name:String? =null,
    var depat:String? =null,
    var headImg:String? =null,
    var fName:String? =null,
    var fHeadImg:String? =null,
    var type:String? =null,
    var birthday:String? =null,
    var guid:String? =null,
    var personType:String? =null,
    var aliases:String? =null,
    var clsAliases:String? =null,
    var clsGuid:String? =null,
    var code:String? =null,
    var cardState:String? =null
)
