/*
 * Carries one TerminalAD record with seven nullable strings and a nullable Int type, all
 * defaulting to null.
 */
package com.oblenix.utils.domain

data class TerminalAD (
    var guid: String? = null,
    var duration: String? = null,
    var begTime: String? = null,
    var endTime: String? = null,
    var period: String? = null,
    var status: String? = null,
    var url: String? = null,
    var type: Int? = null
) {
    /**
     * Since every property is a var, changing one after the object is used as a map key changes
     * its hashCode.
     */
    override fun toString(): String {
        return "TerminalAD(guid=$guid, duration=$duration, begTime=$begTime, endTime=$endTime, period=$period, status=$status, url=$url, type=$type)"
    }


}
