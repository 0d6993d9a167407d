package com.oblenix.utils.domain

import java.util.ArrayList

/**
 * Every property defaults to null, so an instance can be built with no arguments.
 */
data class ConfigInfo(
    var areaName: String? = null,
    var heartspeedtime: String? = null,
    var host: String? = null,
    var isRead: String? = null,
    var isTouch: String? = null,
    var readList: ArrayList<ReadList>? = null,
    var readMode: String? = null,
    var readVolum: String? = null,
    var schLogo: String? = null,
    var schName: String? = null,
    var terminalName: String? = null,
    var bootList: ArrayList<BootList>? = null,
    var uplayLists: ArrayList<UplayList>? = null,
    var waitLists: ArrayList<WaitList>? = null,
    var waitingtime: String? = null
) {

    /**
     * Overrides the generated data-class toString, so output shows only uplayLists, not the other
     * fields; "null" when there is no play list.
     */
    override fun toString(): String {
        return uplayLists.toString()
    }
}
