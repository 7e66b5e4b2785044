/*
 * Creates document references in one collection, with random dashless UUID ids or caller-given
 * ids.
 */
package com.example.alienglishschool.supa

import java.util.UUID

class CollectionReference(name: String) : Query(name) {
    val id: String get() = collection

    fun document(): DocumentReference =
        DocumentReference(collection, UUID.randomUUID().toString().replace("-", ""))

    fun document(id: String): DocumentReference = DocumentReference(collection, id)

    /**
     * Generates a fresh id, writes the data without upsert, then yields the reference.
     */
    fun add(data: Map<String, Any?>): SupaTask<DocumentReference> = SupaTask {
        val ref = document()
        ref.write(Patch.apply(emptyMap(), data, deep = false), upsert = false)
        ref
    }
}
