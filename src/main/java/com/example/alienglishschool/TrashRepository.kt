package com.example.alienglishschool

import com.example.alienglishschool.supa.Supa
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client of the soft-delete Trash (/trash endpoints).
 * list    → deleted groups
 * restore → undo the deletion for the whole group
 * purge   → permanently finish deletion now
 * All calls fail soft.
 */
object TrashRepository {

    suspend fun list(): List<TrashGroup> = try {
        val body = Supa.request("GET", "/trash").text()
        val array = JSONArray(body)
        (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            // Missing fields read as "" or 0 instead of failing; count defaults to 1.
            TrashGroup(
                id = json.optString("id"),
                deletedAt = json.optLong("deletedAt"),
                byName = json.optString("byName"),
                table = json.optString("table"),
                title = json.optString("title"),
                count = json.optInt("count", 1),
                expiresAt = json.optLong("expiresAt"),
                language = json.optString("language"),
            )
        }
    } catch (_: Throwable) { /* Trash is best-effort */
        // One malformed entry empties the whole list, so an empty result may mean an error.
        emptyList()
    }

    suspend fun restore(id: String): Boolean = try {
        Supa.request(
            "POST", "/trash/restore",
            JSONObject().put("group", id).toString().toByteArray(),
        )
        true
    } catch (_: Throwable) {
        false
    }

    suspend fun purge(id: String): Boolean = try {
        // The id goes in the path here, so it is encoded; restore sends it in the body.
        Supa.request("DELETE", "/trash/${Supa.enc(id)}")
        true
    } catch (_: Throwable) {
        false
    }
}
