package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

object LevelRepository {
    private const val COLLECTION = "levels"

    /**
     * The six default CEFR levels, written to the collection only by [seedIfEmpty].
     */
    val SEED: List<Level> = listOf(
        Level(code = "A1", nameCkb = "سەرەتایی", nameFa = "مقدماتی", order = 1),
        Level(code = "A2", nameCkb = "بنەڕەتی", nameFa = "پایه", order = 2),
        Level(code = "B1", nameCkb = "ناوەندی", nameFa = "متوسط", order = 3),
        Level(code = "B2", nameCkb = "ناوەندی بەرز", nameFa = "متوسط بالا", order = 4),
        Level(code = "C1", nameCkb = "پێشکەوتوو", nameFa = "پیشرفته", order = 5),
        Level(code = "C2", nameCkb = "شارەزا", nameFa = "تسلط", order = 6)
    )

    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Missing fields fall back to defaults: empty strings, order 0 (sorts first), and isActive
     * true, so documents without the flag count as active.
     */
    private fun DocumentSnapshot.toLevel(): Level = Level(
        id = id,
        code = getString("code") ?: "",
        nameCkb = getString("nameCkb") ?: "",
        nameFa = getString("nameFa") ?: "",
        order = getLong("order")?.toInt() ?: 0,
        isActive = getBoolean("isActive") ?: true
    )

    /** All levels in display order. Never throws. */
    suspend fun getAll(): List<Level> = try {
        // A successful read calls PeyvErrors.clear(); a failure is recorded and yields an empty
        // list, so callers cannot tell a failed read from an empty collection.
        db.collection(COLLECTION).get().await().documents
            .map { it.toLevel() }
            .sortedBy { it.order }
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record("levels", e)
        emptyList()
    }

    /** Only active levels. */
    suspend fun getActive(): List<Level> = getAll().filter { it.isActive }

    /** One level by id, or null if blank or missing. Never throws. */
    suspend fun getById(id: String): Level? = try {
        // A blank id returns null without reading.
        if (id.isBlank()) null
        else db.collection(COLLECTION).document(id).get().await()
            .takeIf { it.exists() }?.toLevel()
    } catch (e: Exception) {
        PeyvErrors.record("levels", e)
        null
    }

    /**
     * Seeds the six default levels, but only when the collection is empty.
     * Returns true only when seeding actually ran. Never throws.
     */
    suspend fun seedIfEmpty(): Boolean = try {
        // Reading one document is enough to tell whether the collection is empty.
        val existing = db.collection(COLLECTION).limit(1).get().await()
        if (existing.isEmpty) {
            // save never throws, so a failed write is only recorded and seeding still returns
            // true.
            SEED.forEach { save(it) }
            true
        } else false
    } catch (e: Exception) {
        PeyvErrors.record("levels", e)
        false
    }

    suspend fun save(level: Level): Boolean = try {
        val data = mapOf(
            "code" to level.code,
            "nameCkb" to level.nameCkb,
            "nameFa" to level.nameFa,
            "order" to level.order,
            "isActive" to level.isActive
        )
        // An empty id adds a new document with a generated id; otherwise set writes all five
        // fields under the given id.
        if (level.id.isEmpty()) {
            db.collection(COLLECTION).add(data).await()
        } else {
            db.collection(COLLECTION).document(level.id).set(data).await()
        }
        true
    } catch (e: Exception) {
        PeyvErrors.record("levels", e)
        false
    }

    suspend fun delete(id: String): Boolean = try {
        db.collection(COLLECTION).document(id).delete().await()
        true
    } catch (e: Exception) {
        PeyvErrors.record("levels", e)
        false
    }

    /** Lookup helpers over an in-memory list of levels. */
    fun orderOf(levels: List<Level>, levelId: String): Int =
        levels.firstOrNull { it.id == levelId }?.order ?: 0

    /**
     * Unknown ids give an empty label here and order 0 in orderOf.
     */
    fun labelOf(levels: List<Level>, levelId: String): String =
        levels.firstOrNull { it.id == levelId }?.label.orEmpty()
}

/** English name for a CEFR level code, or empty if the code is unknown. */
fun levelNameEn(code: String): String = when (code.trim().uppercase()) {
    "A1" -> "Beginner"
    "A2" -> "Elementary"
    "B1" -> "Intermediate"
    "B2" -> "Upper intermediate"
    "C1" -> "Advanced"
    "C2" -> "Proficient"
    else -> ""
}
