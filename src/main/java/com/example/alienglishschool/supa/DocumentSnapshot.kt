package com.example.alienglishschool.supa

/** Snapshot of a document's fields at read time. */
class DocumentSnapshot(
    val id: String,
    val reference: DocumentReference,
    private val fields: Map<String, Any?>?
) {
    fun exists(): Boolean = fields != null

    /** Field map excluding null values. */
    val data: Map<String, Any>?
        get() = fields?.filterValues { it != null }?.mapValues { it.value!! }

    /**
     * True even for keys holding null, which data leaves out.
     */
    fun contains(field: String): Boolean = fields?.containsKey(field) == true

    /** Resolves a dotted field path through nested maps. */
    @Suppress("UNCHECKED_CAST")
    operator fun get(field: String): Any? {
        var cur: Any? = fields
        for (key in field.split('.')) {
            // A missing key, a null value or a non-map step ends the walk with null, e.g. "a.b" on
            // {a=5}.
            cur = (cur as? Map<String, Any?>)?.get(key) ?: return null
        }
        return cur
    }

    fun getString(field: String): String? = get(field) as? String
    fun getLong(field: String): Long? = (get(field) as? Number)?.toLong()
    fun getDouble(field: String): Double? = (get(field) as? Number)?.toDouble()
    fun getBoolean(field: String): Boolean? = get(field) as? Boolean
}
