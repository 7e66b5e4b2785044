@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // TestDispatcher's constructor is internal

package com.example.alienglishschool

import android.os.Looper
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * The compose rule's dispatcher for composition and the screens' coroutines. On the main thread it
 * runs work at once, as the rule's own unconfined dispatcher does. Work resumed on another thread,
 * such as a screen's coroutine after its request, waits in the test scheduler until the main clock
 * runs it on the main thread, where the app's screens resume; resumed where its request ran, it
 * wrote Compose state beside a running composition, which then kept the old values.
 */
class MainThreadTestDispatcher : TestDispatcher() {
    private val queue = StandardTestDispatcher()
    override val scheduler get() = queue.scheduler
    override fun isDispatchNeeded(context: CoroutineContext) = !Looper.getMainLooper().isCurrentThread
    override fun dispatch(context: CoroutineContext, block: Runnable) = queue.dispatch(context, block)
}
