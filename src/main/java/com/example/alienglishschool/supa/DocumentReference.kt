package com.example.alienglishschool.supa

import org.json.JSONArray
import org.json.JSONObject

/** A Firestore-compatible document handle. */
class DocumentReference(
    internal val collection: String,
    val id: String
) {
    val path: String get() = "$collection/$id"

    // --- REST core ---------------------------------------------------------

    /** Fetch the document's data map, or null when it does not exist. */
    internal suspend fun read(): Map<String, Any?>? {
        val path = "/rest/v1/${Supa.table(collection)}?select=data&id=eq.${Supa.enc(id)}"
        val rows = JSONArray(Supa.request("GET", path, null, null).text())
        if (rows.length() == 0) return null
        // A row whose data is missing or not an object reads as an empty map, so the document
        // still exists.
        return Json.toMap(rows.getJSONObject(0).optJSONObject("data") ?: JSONObject())
    }

    /** Whole-document write (POST); upserts on id when upsert is set. */
    internal suspend fun write(data: Map<String, Any?>, upsert: Boolean) {
        val row = JSONObject()
            .put("id", id)
            .put("data", Json.toJson(data))
        // The body is a one-row JSON array. With upsert, resolution=merge-duplicates makes
        // PostgREST update an existing row with the same key.
        Supa.request(
            "POST",
            "/rest/v1/${Supa.table(collection)}",
            JSONArray().put(row).toString().toByteArray(),
            "application/json",
            extraHeaders = mapOf(
                "Prefer" to if (upsert) "resolution=merge-duplicates,return=minimal"
                else "return=minimal"
            )
        )
    }

    /** Replaces the data jsonb of the row (PATCH). */
    internal suspend fun replace(data: Map<String, Any?>) {
        // Touches only the row with this id and replaces its whole data value, so callers read
        // first to learn whether the row exists.
        val path = "/rest/v1/${Supa.table(collection)}?id=eq.${Supa.enc(id)}"
        Supa.request(
            "PATCH", path,
            JSONObject().put("data", Json.toJson(data)).toString().toByteArray(),
            "application/json",
            extraHeaders = mapOf("Prefer" to "return=minimal")
        )
    }

    // --- Public API --------------------------------------------------------

    fun get(): SupaTask<DocumentSnapshot> = SupaTask { DocumentSnapshot(id, this, read()) }

    /** Create or overwrite. */
    fun set(data: Map<String, Any?>): SupaTask<Unit> = SupaTask {
        write(Patch.apply(mapOf(), data, false), upsert = true)
    }

    /** Merge (SetOptions.merge) or overwrite. */
    fun set(data: Map<String, Any?>, options: SetOptions): SupaTask<Unit> = SupaTask {
        if (options.merge) {
            val current = read()
            // A missing row is inserted, while an existing one is merged in memory and written
            // back whole.
            if (current == null) write(Patch.apply(mapOf(), data, true), upsert = true)
            else replace(Patch.apply(current, data, true))
        } else write(Patch.apply(mapOf(), data, false), upsert = true)
    }

    /** Update existing document; fails if it does not exist. */
    fun update(data: Map<String, Any?>): SupaTask<Unit> = SupaTask {
        val current = read()
            ?: throw SupaException("NOT_FOUND: No document to update: $path", "not-found")
        replace(Patch.apply(current, data, false))
    }

    /** Update existing document; fails if it does not exist. */
    fun update(field: String, value: Any?, vararg more: Any?): SupaTask<Unit> {
        val map = linkedMapOf<String, Any?>(field to value)
        var i = 0
        // Reads more as key/value pairs with keys passed through toString, and an odd last element
        // is dropped, e.g. ("a",1,"b",2,"c") adds {a=1, b=2}.
        while (i + 1 < more.size) { map[more[i].toString()] = more[i + 1]; i += 2 }
        return update(map)
    }

    fun delete(): SupaTask<Unit> = SupaTask {
        Supa.request("DELETE", "/rest/v1/${Supa.table(collection)}?id=eq.${Supa.enc(id)}", null, null)
    }
}
