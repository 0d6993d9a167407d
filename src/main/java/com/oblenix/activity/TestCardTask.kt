/*
 * Wrapper whose run calls testCard on the activity held by personInfoThread.
 */
package com.oblenix.activity

class TestCardTask(private val personInfoThread: ReadCardInfoThirdActivity.PersonInfoThread) {
    fun run() {
        personInfoThread.activity.testCard()
    }
}
