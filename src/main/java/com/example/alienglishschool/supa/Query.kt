/*
 * Immutable builder for a REST query over one collection. Each filter, order or limit call returns
 * a new Query with one more encoded query-string part. get sends all the parts in a single GET
 * request and wraps each returned row, read as an id plus a data object, in a DocumentSnapshot.
 */
package com.example.alienglishschool.supa

import org.json.JSONArray
import org.json.JSONObject

open class Query(
    internal val collection: String,
    internal val filters: List<String> = emptyList(),
    internal val order: String? = null,
    internal val max: Long? = null
) {
    private fun copy(filters: List<String> = this.filters, order: String? = this.order, max: Long? = this.max) =
        Query(collection, filters, order, max)

    fun whereEqualTo(field: String, value: Any?): Query =
        copy(filters = filters + "${Supa.enc(field)}=eq.${Supa.enc(value?.toString() ?: "")}")

    fun whereArrayContains(field: String, value: Any): Query =
        copy(filters = filters + "${Supa.enc(field)}=cs.${Supa.enc(JSONArray().put(Json.toJson(value)).toString())}")

    fun whereIn(field: String, values: List<Any?>): Query {
        // Each value is double-quoted, with inner quotes backslash-escaped and nulls sent as empty
        // strings, so [a, null] gives ("a","").
        val list = values.joinToString(",") { "\"${it?.toString()?.replace("\"", "\\\"") ?: ""}\"" }
        return copy(filters = filters + "${Supa.enc(field)}=in.${Supa.enc("($list)")}")
    }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        copy(order = "${Supa.enc(field)}." + if (direction == Direction.DESCENDING) "desc" else "asc")

    fun limit(n: Long): Query = copy(max = n)
    fun limit(n: Int): Query = copy(max = n.toLong())

    fun get(): SupaTask<QuerySnapshot> = SupaTask {
        val p = mutableListOf("select=id,data")
        p.addAll(filters)
        order?.let { p.add("order=$it") }
        max?.let { p.add("limit=$it") }
        val path =
            "/rest/v1/${Supa.table(collection)}?${p.joinToString("&")}"
        val arr = JSONArray(Supa.request("GET", path, null, null).text())
        val docs = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            val id = o.getString("id")
            val ref = DocumentReference(collection, id)
            // A row without a data object yields an empty field map.
            DocumentSnapshot(id, ref, Json.toMap(o.optJSONObject("data") ?: JSONObject()))
        }
        QuerySnapshot(docs)
    }

    enum class Direction { ASCENDING, DESCENDING }
}
