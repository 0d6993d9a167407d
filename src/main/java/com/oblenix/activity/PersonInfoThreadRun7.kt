package com.oblenix.activity

/**
 * Wraps NoAcceptSpeek as a Runnable for callers that take one.
 */
internal class PersonInfoThreadRun7(private val thread: ReadCardInfoThirdActivity.PersonInfoThread) : Runnable {

    override fun run() {
        thread.activity.NoAcceptSpeek()
    }

}
