/*
 * Read-only, iterable list of the documents from Query.get, with emptiness and size helpers.
 */
package com.example.alienglishschool.supa

class QuerySnapshot(val documents: List<DocumentSnapshot>) : Iterable<DocumentSnapshot> {
    val isEmpty: Boolean get() = documents.isEmpty()
    fun size(): Int = documents.size
    override fun iterator(): Iterator<DocumentSnapshot> = documents.iterator()
}
