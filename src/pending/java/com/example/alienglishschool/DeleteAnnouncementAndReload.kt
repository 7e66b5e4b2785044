/*
 * Deletes an announcement by id, clears the pending delete confirmation, then reloads the class
 * data into the given states.
 */
package com.example.alienglishschool

suspend fun deleteAnnouncementAndReload(
    post: Announcement,
    confirmDelete: androidx.compose.runtime.MutableState<Announcement?>,
    classId: String,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    role: androidx.compose.runtime.MutableState<String?>,
    schoolClass: androidx.compose.runtime.MutableState<SchoolClass?>,
    posts: androidx.compose.runtime.MutableState<List<Announcement>>,
) {
    // If this throws, confirmDelete stays set and no reload runs.
    AnnouncementRepository.delete(post.id)
    confirmDelete.value = null
    reload(classId, loading, role, schoolClass, posts)
}
