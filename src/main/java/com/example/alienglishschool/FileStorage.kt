/*
 * Uploads files to per-class storage folders and deletes them by download URL, suspending on each
 * storage task. upload stores the failure reason in lastError, which logLastError then writes to
 * the log.
 */
package com.example.alienglishschool

import android.net.Uri
import android.util.Log
import com.example.alienglishschool.supa.FirebaseStorage
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

object FileStorage {

    const val ENABLED = true
    private const val ROOT = "classes"

    /** Human-readable cause of the most recent upload failure. */
    @Volatile var lastError: String? = null
        private set

    fun logLastError(action: String) {
        lastError?.let { Log.w("PeyvHouse", "$action failed: $it") }
    }

    /** Upload and return the download URL, or null on failure. */
    suspend fun upload(classId: String, fileName: String, uri: Uri): String? = try {
        lastError = null
        // 600_000 ms is ten minutes, the limit named in the timeout message below.
        withTimeout(600_000) {
            // For example, "my file(1).pdf" becomes "my_file_1_.pdf".
            val safe = fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
            // The millisecond prefix keeps repeat uploads of one name from overwriting each other.
            val path = "$ROOT/$classId/${System.currentTimeMillis()}_$safe"
            val ref = FirebaseStorage.getInstance().reference.child(path)
            ref.putFile(uri).await()
            ref.downloadUrl.await().toString()
        }
    } catch (e: TimeoutCancellationException) {
        lastError = "timeout: storage did not respond in 10 minutes"
        null
    } catch (e: Exception) {
        lastError = e.message ?: e.javaClass.simpleName
        null
    }

    suspend fun delete(url: String): Boolean = try {
        FirebaseStorage.getInstance().getReferenceFromUrl(url).delete().await()
        true
    } catch (e: Exception) {
        false
    }
}
