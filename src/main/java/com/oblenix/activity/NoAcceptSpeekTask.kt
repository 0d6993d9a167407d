/*
 * Each run calls NoAcceptSpeek on the activity held by the given PersonInfoThread, on whatever
 * thread runs it.
 */
package com.oblenix.activity

/**
 * Wraps NoAcceptSpeek as a Runnable for callers that take one.
 */
internal class NoAcceptSpeekTask(private val thread: ReadCardInfoThirdActivity.PersonInfoThread) : Runnable {

    override fun run() {
        thread.activity.NoAcceptSpeek()
    }

}
