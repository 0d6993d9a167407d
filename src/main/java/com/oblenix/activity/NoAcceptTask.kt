/*
 * Holds a PersonInfoThread, and each invoke call runs NoAccept on that thread's activity directly
 * inside the calling coroutine.
 */
package com.oblenix.activity

import kotlinx.coroutines.experimental.CoroutineScope

/**
 * Suspend wrapper that only forwards to the activity's NoAccept.
 */
internal class NoAcceptTask(private val thread: ReadCardInfoThirdActivity.PersonInfoThread) {
    suspend fun invoke(scope: CoroutineScope) {
        thread.activity.NoAccept()
    }
}
