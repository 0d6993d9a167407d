/*
 * Wrapper whose run calls LoseCard on the activity held by personInfoThread.
 */
package com.oblenix.activity

class LoseCardTask(private val personInfoThread: ReadCardInfoThirdActivity.PersonInfoThread) {
    fun run() {
        personInfoThread.activity.LoseCard()
    }
}
