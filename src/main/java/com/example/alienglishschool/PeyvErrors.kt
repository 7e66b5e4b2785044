package com.example.alienglishschool

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Last read failure, so screens can tell an error apart from missing data.
 *  A permission error must never look like an empty inbox. */
object PeyvErrors {
    /**
     * lastSource is set before last in record, so any reader that sees a new message also sees the
     * read it belongs to.
     */
    private const val TAG = "PeyvHouse"

    /** Message of the last read that threw, or null. */
    var last: String? by mutableStateOf(null)
        private set
    /** Which read the error belongs to. */
    var lastSource by mutableStateOf("")
        private set

    /** True when the failure is access control, not absence. */
    val lastWasPermission: Boolean
        get() = last?.contains("PERMISSION_DENIED", ignoreCase = true) == true ||
            last?.contains("Missing or insufficient permissions", ignoreCase = true) == true

    fun record(source: String, e: Exception) {
        lastSource = source
        // A throwable without a message still records its class name, so last is never null after
        // a failure.
        last = e.message ?: e::class.java.simpleName
        Log.w(TAG, "read failed on $source", e)
    }

    /**
     * lastWasPermission is derived from last, so it also reads false after this.
     */
    fun clear() {
        last = null
        lastSource = ""
    }
}
