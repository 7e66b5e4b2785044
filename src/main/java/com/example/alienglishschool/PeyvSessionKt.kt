@file:JvmName("PeyvSessionKt")

package com.example.alienglishschool

/**
 * Keeps only the records whose language is on the current user's
 * side (records without a value count as ckb).
 */
fun <T> List<T>.peyvOwnSide(languageOf: (T) -> String): List<T> {
    return filter { PeyvSession.sameSide(languageOf(it)) }
}

/**
 * For an admin, keeps only the records whose id is among [ownIds];
 * any other user gets the list unchanged.
 */
suspend fun <T> List<T>.peyvOwnSideBy(
    idOf: (T) -> String,
    ownIds: suspend () -> List<String>
): List<T> {
    // Non-admins skip ownIds entirely.
    if (PeyvSession.current?.role != "admin") return this
    // A hash set keeps each lookup constant-time.
    val own = ownIds().toHashSet()
    return filter { idOf(it) in own }
}
