/*
 * Wraps the Supa HTTP auth endpoints behind a Firebase-style API with a single shared instance.
 * Each operation builds a JSON body and sends it through Supa.rawRequest inside a SupaTask. A
 * non-2xx reply becomes an exception through adminError or authError. Session state lives in Supa:
 * sign-in stores it with saveSession, currentUser reads it, and signOut clears it before revoking
 * the old token. The password and admin calls send Supa.token(), so they depend on an existing
 * session.
 */
package com.example.alienglishschool.supa

import java.util.Locale
import org.json.JSONObject

class FirebaseAuth private constructor() {

    /**
     * A user is reported only when both userId and refreshToken are non-blank, and userEmail may
     * still be null.
     */
    val currentUser: FirebaseUser? get() =
        if (!Supa.userId.isNullOrBlank() && !Supa.refreshToken.isNullOrBlank())
            FirebaseUser(Supa.userId!!, Supa.userEmail) else null

    fun signInWithEmailAndPassword(email: String, password: String): SupaTask<Unit> =
        SupaTask {
            val body = JSONObject().put("email", email).put("password", password).toString()
            val r = Supa.rawRequest(
                "POST", "${Supa.URL_BASE}/auth/v1/token?grant_type=password",
                body.toByteArray(), "application/json", null
            )
            // The status is checked before saveSession, so a failed login throws without replacing
            // the stored session.
            if (r.code !in 200..299) throw authError(r)
            Supa.saveSession(JSONObject(r.text()))
        }

    fun changePassword(current: String, newPassword: String): SupaTask<Unit> =
        SupaTask {
            val body = JSONObject().put("current_password", current).put("password", newPassword).toString()
            val r = Supa.rawRequest(
                "PUT", "${Supa.URL_BASE}/auth/v1/user",
                body.toByteArray(), "application/json", Supa.token()
            )
            if (r.code !in 200..299) throw authError(r)
        }

    /** Creates another account and returns its id. */
    fun adminCreateAccount(
        email: String, password: String, role: String, name: String,
        teacherId: String, studentId: String, parentId: String, language: String
    ): SupaTask<String> =
        SupaTask {
            val body = JSONObject()
                .put("email", email).put("password", password).put("role", role)
                .put("name", name).put("teacherId", teacherId).put("studentId", studentId)
                .put("parentId", parentId).put("language", language).toString()
            val r = Supa.rawRequest(
                "POST", "${Supa.URL_BASE}/auth/v1/admin/users",
                body.toByteArray(), "application/json", Supa.token()
            )
            if (r.code !in 200..299) throw adminError(r)
            // optString returns an empty string when the reply has no "id", so callers can receive
            // "" instead of an error.
            JSONObject(r.text()).optString("id")
        }

    /** Sets a new password on the given account. */
    fun adminSetPassword(uid: String, password: String): SupaTask<Unit> =
        SupaTask {
            val body = JSONObject().put("password", password).toString()
            val r = Supa.rawRequest(
                "PUT", "${Supa.URL_BASE}/auth/v1/admin/users/" + Supa.enc(uid),
                body.toByteArray(), "application/json", Supa.token()
            )
            if (r.code !in 200..299) throw adminError(r)
        }

    /** Deletes the given account. */
    fun adminDeleteAccount(uid: String): SupaTask<Unit> =
        SupaTask {
            val r = Supa.rawRequest(
                "DELETE", "${Supa.URL_BASE}/auth/v1/admin/users/" + Supa.enc(uid),
                null, null, Supa.token()
            )
            if (r.code !in 200..299) throw adminError(r)
        }

    /**
     * Known error codes are checked before the HTTP status. For example, a 403 whose body carries
     * "email_exists" still becomes the email-in-use exception. Only unmatched 401 or 403 replies
     * become PERMISSION_DENIED, and everything else falls through to authError.
     */
    private fun adminError(r: Supa.Response): Exception {
        // "error_code" is preferred and "code" is the fallback. An unparseable body yields an
        // empty code, and unlike in authError the code is compared without lowercasing.
        val code = runCatching { JSONObject(r.text()).let { j -> j.optString("error_code").ifBlank { j.optString("code") } } }.getOrNull().orEmpty()
        return when {
            code == "email_exists" -> FirebaseAuthException("already registered", "ERROR_EMAIL_ALREADY_IN_USE")
            code == "weak_password" -> FirebaseAuthException("weak password", "ERROR_WEAK_PASSWORD")
            code == "email_address_invalid" -> FirebaseAuthInvalidCredentialsException("invalid email")
            r.code == 401 || r.code == 403 ->
                SupaException("PERMISSION_DENIED", "42501")
            else -> authError(r)
        }
    }

    fun signOut() {
        // The token is read before clearSession because clearing the session would lose it. The
        // local session is gone even if the revoke call fails.
        val token = Supa.accessToken
        Supa.clearSession()
        // The revoke runs in its own task, and runCatching swallows any failure so sign-out never
        // throws.
        if (token != null) SupaTask {
            // best-effort server-side revoke
            runCatching {
                Supa.rawRequest(
                    "POST", "${Supa.URL_BASE}/auth/v1/logout", null, null, token
                )
            }
        }.addOnCompleteListener { }
    }

    /** Maps an auth error response to a Firebase-style exception. */
    private fun authError(r: Supa.Response): Exception {
        val j = runCatching { JSONObject(r.text()) }.getOrNull()
        // Lowercasing makes the code comparisons case-insensitive, so "User_Not_Found" matches
        // "user_not_found".
        val code = (j?.optString("error_code")?.ifBlank { j.optString("code") } ?: "").lowercase(Locale.ROOT)
        // The message falls back from "msg" to "error_description" to the status text. For
        // example, an unparseable 500 body gives "HTTP 500".
        val msg = j?.optString("msg")?.ifBlank { j.optString("error_description") }
            ?.ifBlank { "HTTP ${r.code}" } ?: "HTTP ${r.code}"
        return when {
            // Rate limiting is tested first, so any 429, or any code containing "rate", wins over
            // every later branch.
            r.code == 429 || code.contains("rate") -> FirebaseTooManyRequestsException(msg)
            code == "invalid_credentials" || msg.contains("invalid login", true) ->
                FirebaseAuthInvalidCredentialsException(msg)
            code == "email_address_invalid" || code == "validation_failed" ->
                FirebaseAuthInvalidCredentialsException(msg)
            code == "user_not_found" ->
                FirebaseAuthInvalidUserException(msg)
            code == "user_banned" ->
                FirebaseAuthInvalidUserException(msg, "ERROR_USER_DISABLED")
            else -> FirebaseAuthException(msg)
        }
    }

    companion object {
        /**
         * The constructor is private, so this eagerly created object is the only instance and
         * getInstance always returns it.
         */
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
