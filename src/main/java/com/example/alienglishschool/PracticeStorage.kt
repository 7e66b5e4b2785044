package com.example.alienglishschool

import android.net.Uri
import android.util.Log
import com.example.alienglishschool.supa.FirebaseStorage

object PracticeStorage {
    private val storage: FirebaseStorage
        get() = FirebaseStorage.getInstance()

    /** Human-readable reason of the last failed upload or delete (cleared when an upload starts). */
    var lastError: String? = null
        private set

    /** Logs why the last operation failed (shows up in Logcat with the "BrightHall" tag). */
    fun logLastError(action: String) {
        // Logs nothing when no error is recorded.
        val err = lastError ?: return
        Log.w("BrightHall", "$action failed: $err")
    }

    /**
     * Uploads a file and returns its download URL, or null if it failed
     * (see [lastError]).
     */
    suspend fun upload(mediaType: String, fileName: String, uri: Uri): String? {
        return try {
            lastError = null
            // Replace risky characters
            val safeName = fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
            // Millisecond prefix keeps same-named uploads apart, e.g. "my file.mp3" becomes
            // practice/<mediaType>/<millis>_my_file.mp3.
            val ref = storage.reference.child("practice/$mediaType/${System.currentTimeMillis()}_$safeName")
            ref.putFile(uri).await()
            // Asked for only after putFile finishes; delete later takes this URL.
            ref.downloadUrl.await().toString()
        } catch (t: Exception) {
            // Keep the cause for logLastError.
            lastError = t.message ?: t.javaClass.simpleName
            null
        }
    }

    /**
     * Deletes a stored file by its download URL. Returns true when it was
     * removed, false if the URL is blank or the removal failed (see [lastError]).
     */
    suspend fun delete(url: String): Boolean {
        return try {
            // Returns false here without setting lastError.
            if (url.isBlank()) return false
            storage.getReferenceFromUrl(url).delete().await()
            true
        } catch (t: Exception) {
            lastError = t.message ?: t.javaClass.simpleName
            false
        }
    }
}
