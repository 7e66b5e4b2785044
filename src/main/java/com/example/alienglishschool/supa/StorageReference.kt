/*
 * Wraps one storage path, whose first segment is the bucket and the rest the object key, and maps
 * upload, download, signed-link and delete onto REST endpoints under /storage/v1/object. Each
 * operation returns a SupaTask around a suspend block. Most go through Supa.request, while putFile
 * opens its own HttpURLConnection so it can stream from a content Uri. Every URL uses the bucket
 * as is and the key through encodedObject.
 */
package com.example.alienglishschool.supa

import android.net.Uri
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class StorageReference(val path: String) {

    val name: String get() = path.substringAfterLast('/')
    /**
     * Everything before the first slash: for "avatars/u1/a b.png" this is "avatars", and a path
     * with no slash is its own bucket.
     */
    internal val bucket: String get() = path.substringBefore('/')
    /**
     * The key after the bucket, "u1/a b.png" in that example, and empty when the path has no
     * slash.
     */
    private val objectPath: String get() = path.substringAfter('/', "")
    /**
     * Encodes each segment separately so the slashes between segments stay literal in the URL.
     */
    internal fun encodedObject(): String =
        objectPath.split('/').joinToString("/") { Supa.enc(it) }

    /**
     * Joins with exactly one slash, so "a/" plus "/b" gives "a/b"; a blank parent yields the child
     * without its leading slashes.
     */
    fun child(child: String): StorageReference = StorageReference(
        if (path.isBlank()) child.trimStart('/') else "${path.trimEnd('/')}/${child.trimStart('/')}"
    )

    /**
     * x-upsert makes the PUT replace an existing object at the same key.
     */
    private suspend fun upload(bytes: ByteArray, type: String) {
        Supa.request(
            "PUT",
            "/storage/v1/object/$bucket/${encodedObject()}",
            bytes,
            type,
            mapOf("x-upsert" to "true"),
        )
    }

    fun putFile(uri: Uri): SupaTask<Unit> = SupaTask {
        val ctx = Supa.appContext
        val cr = ctx.contentResolver
        val contentType = cr.getType(uri) ?: "application/octet-stream"
        // -1 when the size is unknown; the upload is then sent in chunks
        val length = runCatching {
            cr.openAssetFileDescriptor(uri, "r")?.use { it.length }
        }.getOrNull() ?: -1L
        // The token is read before switching to the IO dispatcher; when it is null the request
        // carries only the apikey header.
        val token = Supa.token()

        withContext(Dispatchers.IO) {
            val conn = try {
                URL("${Supa.URL_BASE}/storage/v1/object/$bucket/${encodedObject()}")
                    .openConnection() as HttpURLConnection
            } catch (e: Exception) {
                throw FirebaseNetworkException(e.message ?: "network error")
            }
            try {
                conn.requestMethod = "PUT"
                conn.connectTimeout = 30_000
                conn.readTimeout = 600_000
                conn.doOutput = true
                conn.setRequestProperty("apikey", Supa.KEY)
                if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
                conn.setRequestProperty("Content-Type", contentType)
                conn.setRequestProperty("x-upsert", "true")
                // A reported length of 0 also falls through to chunked mode.
                if (length > 0) {
                    conn.setFixedLengthStreamingMode(length)
                } else {
                    conn.setChunkedStreamingMode(256 * 1024)
                }
                val input = cr.openInputStream(uri)
                    ?: throw SupaException("Could not read the file", "")
                input.use { inStream ->
                    conn.outputStream.use { out ->
                        inStream.copyTo(out, 256 * 1024)
                    }
                }
                // Reading the response code waits for the server's reply after the whole body has
                // been written.
                val code = conn.responseCode
                if (code !in 200..299) {
                    val err = conn.errorStream?.use { it.readBytes() } ?: ByteArray(0)
                    throw SupaException.from(Supa.Response(code, err))
                }
            } catch (e: IOException) {
                throw FirebaseNetworkException(e.message ?: "network error")
            } finally {
                conn.disconnect()
            }
        }
        Unit
    }

    fun putBytes(bytes: ByteArray): SupaTask<Unit> = SupaTask {
        upload(bytes, "application/octet-stream")
        Unit
    }

    val downloadUrl: SupaTask<Uri> get() = SupaTask {
        // Ten 365-day years in seconds: 60·60·24·365 = 31,536,000, times 10L gives 315,360,000.
        val body = JSONObject().put("expiresIn", 60 * 60 * 24 * 365 * 10L).toString()
            .toByteArray(Charsets.UTF_8)
        val r = Supa.request("POST", "/storage/v1/object/sign/$bucket/${encodedObject()}", body)
        // signedURL is appended as a path after the /storage/v1 base.
        val signed = JSONObject(r.text()).optString("signedURL")
        Uri.parse("${Supa.URL_BASE}/storage/v1" + signed)
    }

    fun getBytes(maxBytes: Long): SupaTask<ByteArray> = SupaTask {
        val r = Supa.request("GET", "/storage/v1/object/authenticated/$bucket/${encodedObject()}", null, null)
        // The size check runs only after the full body is already in memory.
        if (r.body.size.toLong() > maxBytes) {
            throw SupaException("File larger than $maxBytes bytes", "too-large")
        }
        r.body
    }

    fun delete(): SupaTask<Unit> = SupaTask {
        Supa.request("DELETE", "/storage/v1/object/$bucket/${encodedObject()}", null, null)
        Unit
    }
}
