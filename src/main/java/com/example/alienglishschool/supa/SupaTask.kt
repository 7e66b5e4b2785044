package com.example.alienglishschool.supa

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Small task type offering addOnSuccessListener / addOnFailureListener /
 * addOnCompleteListener and a suspending .await(). The block runs once, lazily,
 * when first awaited or when a listener is added. Exceptions are captured and
 * passed to the listeners on the main thread; .await() rethrows them.
 */
class SupaTask<T>(block: suspend () -> T) {

    // Started lazily on the first await or listener.
    private val deferred: Deferred<T> = scope.async(start = CoroutineStart.LAZY) { block() }

    @Volatile var isComplete: Boolean = false
        private set
    @Volatile var isSuccessful: Boolean = false
        private set
    @Volatile var exception: Exception? = null
        private set
    @Volatile private var value: T? = null

    /** The result once complete; null while pending or when failed. */
    val result: T? get() = value

    /**
     * Starts the lazy block if needed and rethrows its exception. All awaits and listeners share
     * this one run.
     */
    suspend fun await(): T = deferred.await()

    private fun run(after: (SupaTask<T>) -> Unit): SupaTask<T> {
        // Each listener gets its own Main coroutine awaiting the same deferred, so the block still
        // runs once.
        scope.launch(Dispatchers.Main) {
            try {
                value = deferred.await()
                isSuccessful = true
            } catch (e: Exception) {
                exception = e
                isSuccessful = false
            }
            // Set before the listener is called, so the listener reads the final state.
            isComplete = true
            after(this@SupaTask)
        }
        return this
    }

    fun addOnCompleteListener(listener: (SupaTask<T>) -> Unit): SupaTask<T> = run(listener)

    /**
     * value is stored as T?, so the cast is needed; a nullable T passes a null result through.
     */
    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: (T) -> Unit): SupaTask<T> = run { t ->
        if (t.isSuccessful) listener(t.value as T)
    }

    /**
     * Fires only when the block threw, since exception stays null on success.
     */
    fun addOnFailureListener(listener: (Exception) -> Unit): SupaTask<T> = run { t ->
        t.exception?.let(listener)
    }

    /**
     * SupervisorJob keeps one failing block from cancelling the scope or other tasks. Blocks run
     * on IO.
     */
    companion object {
        /** App-lifetime scope the task blocks run in. */
        internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
