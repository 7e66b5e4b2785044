/*
 * Merges a patch keyed by dotted paths into a copy of a document map, leaving the base unchanged.
 * Each key is walked segment by segment from the root, and its last segment takes a value, a
 * deletion, an array union or an array removal.
 */
package com.example.alienglishschool.supa

/** Applies patch entries onto a deep copy of a map. */
object Patch {
    @Suppress("UNCHECKED_CAST")
    fun apply(base: Map<String, Any?>, patch: Map<String, Any?>, deep: Boolean): Map<String, Any?> {
        val out = deepCopy(base) as MutableMap<String, Any?>
        for ((path, value) in patch) {
            val keys = path.split('.')
            var cur: MutableMap<String, Any?> = out
            for (k in keys.dropLast(1)) {
                val next = cur[k]
                // A missing or non-map segment is replaced by a new map, so {"a.b": 1} applied to
                // {} yields {a={b=1}}.
                cur = if (next is MutableMap<*, *>) next as MutableMap<String, Any?> else LinkedHashMap<String, Any?>().also { cur[k] = it }
            }
            val last = keys.last()
            // A map value is merged recursively when deep is set and the target is already a map.
            // Otherwise it replaces the target after its own dotted keys are expanded, so {"x.y":
            // 1} becomes {x={y=1}}.
            when (value) {
                FieldValue.Delete -> cur.remove(last)
                is FieldValue.Union -> {
                    val list = ((cur[last] as? List<Any?>) ?: emptyList()).toMutableList()
                    // Only values not equal to an existing element are appended, so [1,2] union
                    // [2,3] gives [1,2,3].
                    value.values.forEach { if (list.none { existing -> existing == it }) list.add(it) }
                    cur[last] = list
                }
                is FieldValue.Remove -> {
                    val list = ((cur[last] as? List<Any?>) ?: emptyList()).toMutableList()
                    // Every occurrence of each listed value is dropped.
                    list.removeAll(value.values)
                    cur[last] = list
                }
                is Map<*, *> -> cur[last] = if (deep && cur[last] is Map<*, *>) apply(
                    cur[last] as Map<String, Any?>, value as Map<String, Any?>, true
                )
                else apply(emptyMap(), value as Map<String, Any?>, false)
                else -> cur[last] = value
            }
        }
        return out
    }

    private fun deepCopy(v: Any?): Any? = when (v) {
        is Map<*, *> -> v.entries.associate { it.key.toString() to deepCopy(it.value) }
        is List<*> -> v.map { deepCopy(it) }
        else -> v
    }
}
