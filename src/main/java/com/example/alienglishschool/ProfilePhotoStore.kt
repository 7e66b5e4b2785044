package com.example.alienglishschool

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.example.alienglishschool.supa.FirebaseStorage
import java.io.File

/**
 * The signed-in user's own photo: a copy on this device, and the shared one laid out as
 * [PersonPhotos] reads it (Storage `profiles/{uid}.jpg`, pointer `photos/{token}`).
 */
object ProfilePhotoStore {
    private const val MAX_BYTES = 2L * 1024 * 1024 // what PersonPhotos accepts
    private const val MAX_SIDE = 512

    private fun uid() = UserRepository.currentUid()
    private fun file(ctx: Context) = File(ctx.filesDir, "profile_${uid()}.jpg")
    private fun remote() = FirebaseStorage.getInstance().reference.child("profiles/${uid()}.jpg")

    /** The copy on this device, or null when there is none. */
    fun load(ctx: Context): ImageBitmap? {
        val f = file(ctx)
        if (uid().isBlank() || !f.exists()) return null
        return BitmapFactory.decodeFile(f.path)?.asImageBitmap()
    }

    /** Keeps the picked image on this device as a JPEG of at most [MAX_SIDE] px a side. */
    fun save(ctx: Context, uri: Uri): Boolean = uid().isNotBlank() && runCatching {
        val src = ctx.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }!!
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(src.width, src.height))
        val bmp = Bitmap.createScaledBitmap(
            src, (src.width * scale).toInt().coerceAtLeast(1), (src.height * scale).toInt().coerceAtLeast(1), true,
        )
        file(ctx).outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.getOrDefault(false)

    /** Takes the shared photo onto this device; true when the copy here changed. */
    suspend fun syncDown(ctx: Context): Boolean {
        if (uid().isBlank()) return false
        val bytes = runCatching { remote().getBytes(MAX_BYTES).await() }.getOrNull() ?: return false
        val f = file(ctx)
        if (f.exists() && f.readBytes().contentEquals(bytes)) return false
        f.writeBytes(bytes)
        return true
    }

    /** Shares the copy on this device and points the user's token at it. */
    suspend fun upload(ctx: Context) {
        val f = file(ctx)
        if (uid().isBlank() || !f.exists()) return
        runCatching { remote().putBytes(f.readBytes()).await() }
            .onSuccess { PersonPhotos.publish(MessageRepository.myToken(), uid()) }
    }

    /** Removes the photo here, the shared one and the pointer to it. */
    suspend fun clear(ctx: Context) {
        if (uid().isBlank()) return
        file(ctx).delete()
        runCatching { remote().delete().await() }
        PersonPhotos.withdraw(MessageRepository.myToken())
    }
}
