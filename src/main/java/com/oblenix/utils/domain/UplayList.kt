/*
 * Holds nine nullable string settings for one UplayList entry, all null by default, so even
 * backMusicVolum, movieVolum and beginTime stay text and need parsing before numeric use.
 */
package com.oblenix.utils.domain

data class UplayList (
    var backMusic: String? = null,
    var backMusicUrl: String? = null,
    var backMusicVolum: String? = null,
    var beginTime: String? = null,
    var displayEffect: String? = null,
    var endTime: String? = null,
    var displayModel: String? = null,
    var displayTimes: String? = null,
    var movieVolum: String? = null
) {
    /**
     * Prints all nine properties in constructor order, and null ones appear as null.
     */
    override fun toString(): String {
        return "UplayList(backMusic=$backMusic, backMusicUrl=$backMusicUrl, backMusicVolum=$backMusicVolum, beginTime=$beginTime, displayEffect=$displayEffect, endTime=$endTime, displayModel=$displayModel, displayTimes=$displayTimes, movieVolum=$movieVolum)"
    }

}
