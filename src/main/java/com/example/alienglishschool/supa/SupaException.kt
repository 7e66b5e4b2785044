package com.example.alienglishschool.supa

import org.json.JSONObject

/**
 * Supabase/PostgREST error carrying the server's message and error code.
 *
 * Permission failures get the literal "PERMISSION_DENIED: " prefix on the message.
 */
class SupaException(message: String, val code: String) : Exception(message) {

    companion object {
        /** Builds an exception from an HTTP error response, reading the JSON error body when there is one. */
        fun from(res: Supa.Response): SupaException {
            val body = res.text()
            // A body that is not JSON leaves json null, so code is empty and the message falls
            // back to "HTTP <status>".
            val json = runCatching { JSONObject(body) }.getOrNull()
            val code = json?.optString("code").orEmpty()
            // Tries "message", then "msg", then "error", skipping blank values;
            // {"msg":"x","error":"y"} yields "x".
            val msg = json?.optString("message")?.takeIf { it.isNotBlank() }
                ?: json?.optString("msg")?.takeIf { it.isNotBlank() }
                ?: json?.optString("error")?.takeIf { it.isNotBlank() }
                ?: "HTTP ${res.code}"
            // 42501 is Postgres insufficient_privilege. Any of these four checks adds the
            // PERMISSION_DENIED prefix.
            val perm = code == "42501" || res.code == 401 || res.code == 403 ||
                msg.contains("row-level security", ignoreCase = true)
            return SupaException(
                if (perm) "PERMISSION_DENIED: $msg" else msg,
                code
            )
        }
    }
}
