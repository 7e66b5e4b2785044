/*
 * Keeps a server login session in SharedPreferences and sends HTTP requests that carry it. init
 * must run first: until then prefs is null, so every session getter returns null or 0 and every
 * setter does nothing. request asks token() for a bearer, and token() may first refresh the
 * session through rawRequest under a mutex. Then request sends the call through rawRequest and
 * turns any non-2xx reply into SupaException. enc and table are string helpers for building
 * request paths.
 */
package com.example.alienglishschool.supa

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Core: config, session persistence, proactive access-token refresh, and the
 * raw authenticated request pipeline.
 *
 * Every call carries the `apikey` header, plus an `Authorization:
 * Bearer <access_token>` when a session token is available.
 */
object Supa {
    /** Server base and key; the system properties peyv.url_base and peyv.key point them elsewhere. */
    val URL_BASE: String = System.getProperty("peyv.url_base") ?: "https://backend.example/api"
    val KEY: String = System.getProperty("peyv.key") ?: "YOUR_API_KEY"

    lateinit var appContext: Context
        private set
    private val refreshLock = Mutex()
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Later calls keep the first context, so running init more than once is harmless.
        if (prefs != null) return
        // appContext is lateinit, so reading it before init throws.
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences("peyv_session", Context.MODE_PRIVATE)
    }

    /**
     * Each session property reads and writes prefs directly, and apply() makes a new value visible
     * to the next getter in this process straight away.
     */
    internal var accessToken: String?
        get() = prefs?.getString("access", null)
        set(v) { prefs?.edit()?.putString("access", v)?.apply() }
    internal var refreshToken: String?
        get() = prefs?.getString("refresh", null)
        set(v) { prefs?.edit()?.putString("refresh", v)?.apply() }
    /**
     * With no stored value, or before init, this is 0, so token() treats the session as expired.
     */
    internal var expiresAt: Long
        get() = prefs?.getLong("expires", 0L) ?: 0L
        set(v) { prefs?.edit()?.putLong("expires", v)?.apply() }
    internal var userId: String?
        get() = prefs?.getString("uid", null)
        set(v) { prefs?.edit()?.putString("uid", v)?.apply() }
    internal var userEmail: String?
        get() = prefs?.getString("email", null)
        set(v) { prefs?.edit()?.putString("email", v)?.apply() }

    internal fun saveSession(json: JSONObject) {
        // optString gives "" for a missing key, and token() treats a blank access token as no
        // session.
        accessToken = json.optString("access_token")
        refreshToken = json.optString("refresh_token")
        // For example, expires_in 3600 gives now + 3,600,000 ms; a missing field also falls back
        // to 3600 seconds.
        expiresAt = System.currentTimeMillis() + json.optLong("expires_in", 3600) * 1000
        val u = json.optJSONObject("user")
        userId = u?.optString("id")
        userEmail = u?.optString("email")
    }

    // Only Supa's own keys: PeyvSession keeps the teaching side in this same file across sign-outs.
    internal fun clearSession() {
        prefs?.edit()?.remove("access")?.remove("refresh")?.remove("expires")?.remove("uid")?.remove("email")?.apply()
    }

    /** Valid access token, refreshing proactively within 60s of expiry. */
    internal suspend fun token(): String? {
        val cur = accessToken ?: return null
        if (cur.isBlank()) return null
        // This check runs without the lock; with expiresAt = now + 59 s it fails and falls through
        // to a refresh.
        if (System.currentTimeMillis() < expiresAt - 60_000) return accessToken
        refreshLock.withLock {
            // The check repeats after taking the lock, so callers that waited behind a finished
            // refresh reuse its new token and don't refresh again.
            if (System.currentTimeMillis() < expiresAt - 60_000) return accessToken
            val rt = refreshToken ?: return null
            val body = JSONObject().put("refresh_token", rt).toString().toByteArray()
            // No bearer is sent because the access token is treated as expired; the apikey header
            // still goes out.
            val r = rawRequest(
                "POST",
                "$URL_BASE/auth/v1/token?grant_type=refresh_token",
                body,
                "application/json",
                bearer = null,
            )
            if (r.code in 200..299) {
                // JSONObject throws if a 2xx body is not valid JSON.
                saveSession(JSONObject(r.text()))
                return accessToken
            } else {
                // A rejected refresh wipes every session field, user id and email included, and
                // later requests then go out without Authorization.
                clearSession()
                return null
            }
        }
    }

    class Response(val code: Int, val body: ByteArray) {
        /**
         * The body is decoded with the platform default charset.
         */
        fun text(): String = String(body)
    }

    internal suspend fun rawRequest(
        method: String,
        url: String,
        body: ByteArray?,
        contentType: String?,
        bearer: String?,
        extraHeaders: Map<String, String> = emptyMap(),
    ): Response = withContext(Dispatchers.IO) {
        val conn = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: Exception) {
            // Failures while opening the connection, such as a malformed URL, are reported as
            // FirebaseNetworkException.
            throw FirebaseNetworkException(e.message ?: "network error")
        }
        try {
            conn.requestMethod = method
            conn.connectTimeout = 20000
            conn.readTimeout = 60000
            conn.setRequestProperty("apikey", KEY)
            if (bearer != null) conn.setRequestProperty("Authorization", "Bearer $bearer")
            contentType?.let { conn.setRequestProperty("Content-Type", it) }
            for ((k, v) in extraHeaders) conn.setRequestProperty(k, v)
            if (body != null) {
                conn.doOutput = true
                conn.outputStream.use { it.write(body) }
            }
            val code = conn.responseCode
            // errorStream can be null, and then the response body is empty.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
            Response(code, bytes)
        } catch (e: IOException) {
            throw FirebaseNetworkException(e.message ?: "network error")
        } finally {
            // The body has already been read into a byte array, so the Response still works after
            // disconnect.
            conn.disconnect()
        }
    }

    /** Authenticated request; throws SupaException on non-2xx. */
    internal suspend fun request(
        method: String,
        path: String,
        body: ByteArray? = null,
        contentType: String? = "application/json",
        extraHeaders: Map<String, String> = emptyMap(),
    ): Response {
        // token() runs first, so one call can cost two round trips; a null token means the request
        // goes out without Authorization.
        val r = rawRequest(method, "$URL_BASE$path", body, contentType, token(), extraHeaders)
        if (r.code !in 200..299) throw SupaException.from(r)
        return r
    }

    /** Query-value escaping: spaces become %20 instead of '+'. */
    fun enc(s: String): String =
        URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    /** camelCase collection name -> snake_case table name. */
    fun table(collection: String): String =
        collection.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()
}
