package com.example.alienglishschool

import android.graphics.BitmapFactory
import android.util.Log

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.FirebaseStorage

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Profile photos per person: a pointer document `photos/{token}` holds the uid of the photo,
 * the image itself is read from Storage at `profiles/{uid}.jpg` and kept in an in-memory cache.
 */
object PersonPhotos {
    private const val COLLECTION = "photos"
    /**
     * 2 MiB is 2,097,152 bytes; a larger file makes getBytes fail, and the token is then marked
     * missing.
     */
    private const val MAX_BYTES = 2L * 1024 * 1024
    private const val NONE = "" // pointer without uid = person has no photo

    private val pointers = ConcurrentHashMap<String, String>()   // person token → photo uid
    private val photos = ConcurrentHashMap<String, ImageBitmap>()// uid → decoded photo
    private val missing = ConcurrentHashMap.newKeySet<String>()  // tokens already tried without a photo

    /**
     * Publishes the pointer from the person's token to the photo uid.
     */
    suspend fun publish(token: String, uid: String) {
        // Blank values write nothing, since the token is used as the document id.
        if (token.isBlank() || uid.isBlank()) return
        try {
            FirebaseFirestore.getInstance().collection(COLLECTION).document(token)
                .set(mapOf("uid" to uid, "updatedAt" to System.currentTimeMillis())).await()
            // Runs only after the write succeeded; a failed publish leaves the cache untouched.
            forget(token) // new pointer → drop the stale cache entry
        } catch (e: Exception) {
            Log.w("PeyvHouse", "photo pointer not published: ${e.message}")
        }
    }

    /**
     * Removes the person's photo pointer and clears the cached photo.
     */
    suspend fun withdraw(token: String) {
        if (token.isBlank()) return
        try {
            FirebaseFirestore.getInstance().collection(COLLECTION).document(token).delete().await()
        } catch (e: Exception) {
            // there may never have been a pointer
            Log.d("PeyvHouse", "no photo pointer to remove")
        }
        // Runs even when the delete failed, so the next lookup reads the pointer again.
        forget(token)
    }

    /** Drops everything cached for this person so the photo is loaded again. */
    fun forget(token: String) {
        // remove returns the old uid, and that bitmap is dropped for every token sharing it.
        pointers.remove(token)?.let(photos::remove) // also drop the bitmap decoded for the old uid
        missing.remove(token) // the person may have a photo now
    }

    /** Clears all cached pointers, bitmaps and not-found entries. */
    fun clear() {
        pointers.clear()
        photos.clear()
        missing.clear()
    }

    /**
     * Photo of the person with this token, or null if there is none or it could not be loaded.
     */
    suspend fun of(token: String): ImageBitmap? = withContext(Dispatchers.IO) {
        // Blank tokens never reach Firestore; the network and decode work below runs on the IO
        // dispatcher.
        if (token.isBlank() || missing.contains(token)) return@withContext null
        // Any failed read, network errors included, marks the token missing, so it is not retried
        // until forget or clear.
        val uid = pointers[token] ?: try {
            FirebaseFirestore.getInstance().collection(COLLECTION).document(token).get().await()
                .getString("uid").orEmpty().also { pointers[token] = it }
        } catch (e: Exception) {
            missing.add(token)
            return@withContext null
        }
        if (uid.isBlank()) {
            missing.add(token) // pointer without a photo uid
            return@withContext null
        }
        // Bitmaps are keyed by uid, so tokens pointing at the same uid share one decoded bitmap.
        photos[uid]?.let { return@withContext it }
        val bytes = try {
            FirebaseStorage.getInstance().reference.child("profiles/$uid.jpg")
                .getBytes(MAX_BYTES).await()
        } catch (e: Exception) {
            missing.add(token)
            return@withContext null
        }
        val bmp = try {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                ?: return@withContext null
        } catch (e: Exception) {
            missing.add(token) // decode failed
            return@withContext null
        }
        photos[uid] = bmp
        bmp
    }
}
