/*
 * Stores one TerminalADShowRecord, with nullable Int id and isPost beside nullable strings, all
 * left null until set.
 */
package com.oblenix.utils.domain

data class TerminalADShowRecord(
    var id: Int? = null,
    var adGuid: String? = null,
    var createTime: String? = null,
    var showType: String? = null,
    var type: String? = null,
    var isPost: Int? = null
) {
    /**
     * Prints the same field order as the constructor, so unset values show as null.
     */
    override fun toString(): String {
        return "TerminalADShowRecord(id=$id, adGuid=$adGuid, createTime=$createTime, showType=$showType, type=$type, isPost=$isPost)"
    }


}
