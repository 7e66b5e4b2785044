package com.example.alienglishschool

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

// Uploads the picked file to storage, saves its document record and reloads the list.
// Non-staff uploads are homework addressed to the teacher; staff uploads are material
// for the chosen audience.
internal suspend fun uploadPickedDocument(
    ctx: Context,
    uri: Uri,
    classId: String,
    storageOff: String,
    uploadFailed: String,
    isStaff: Boolean,
    role: String,
    busy: MutableState<Boolean>,
    notice: MutableState<String?>,
    currentUser: MutableState<AppUser?>,
    audience: MutableState<String>,
    docs: MutableState<List<ClassDocument>>,
) {
    // busy covers only the storage upload, not the record save. It is cleared before the result is
    // checked, so it never stays set after a failed upload.
    busy.value = true
    val fileName = peyvFileName(ctx, uri)
    val size = peyvFileSize(ctx, uri)
    val path = FileStorage.upload(classId, fileName, uri)
    busy.value = false
    if (path == null) {
        FileStorage.logLastError("upload")
        // A recorded storage error means the upload failed; none means storage is unavailable.
        notice.value = if (!FileStorage.lastError.isNullOrBlank()) uploadFailed else storageOff
        return
    }
    // isStudent decides audience, kind and studentId below. With no current user, uploadedBy
    // and studentId fall back to empty strings.
    val isStudent = !isStaff
    val me = currentUser.value
    val doc = ClassDocument(
        classId = classId,
        name = fileName,
        url = path,
        uploadedBy = me?.name ?: "",
        uploadedByRole = role,
        sizeBytes = size,
        createdAt = System.currentTimeMillis(),
        // Non-staff uploads go to the teacher; staff uploads follow the audience picker.
        audience = if (isStudent) "teacher" else audience.value,
        kind = if (isStudent) "homework" else "material",
        studentId = if (isStudent) currentUser.value?.studentId.orEmpty() else "",
    )
    val saved = DocumentRepository.save(doc)
    if (!saved) {
        DocumentRepository.logLastError("save")
        notice.value = uploadFailed
    } else {
        // Any earlier notice is cleared only after both upload and save succeed. The reload then
        // brings the new record into docs.
        notice.value = null
        reload(classId, currentUser, docs)
    }
}
