/*
 * Wrapper whose run calls cardinfo_update on the activity held by personInfoThread.
 */
package com.oblenix.activity

class CardInfoUpdateTask(private val personInfoThread: ReadCardInfoThirdActivity.PersonInfoThread) {
    fun run() {
        personInfoThread.activity.cardinfo_update()
    }
}
