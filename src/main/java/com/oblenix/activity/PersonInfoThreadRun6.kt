package com.oblenix.activity

import kotlinx.coroutines.experimental.CoroutineScope

/**
 * Suspend wrapper that only forwards to the activity's NoAccept.
 */
internal class PersonInfoThreadRun6(private val thread: ReadCardInfoThirdActivity.PersonInfoThread) {
    suspend fun invoke(scope: CoroutineScope) {
        thread.activity.NoAccept()
    }
}
