/*
 * Stand-in for anko-commons' doAsync (no registry serves anko): runs the block on a background
 * thread with the receiver as its context, as the library does.
 */
package org.jetbrains.anko

import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: java.lang.ref.WeakReference<T>)

/**
 * A single thread runs every block in turn, unlike anko's pooled background executor, where blocks
 * can overlap.
 */
private val executor = Executors.newSingleThreadExecutor()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(java.lang.ref.WeakReference(this))
    return executor.submit<Unit> { context.task() }
}
