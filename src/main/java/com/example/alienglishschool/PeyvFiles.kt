package com.example.alienglishschool

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import android.widget.Toast

/** Display name of a content URI, falling back to its last path segment. */
fun peyvFileName(context: Context, uri: Uri): String {
    // Set before the query so a failed, empty or column-less query still yields a name.
    var name = uri.lastPathSegment ?: "file"
    runCatching {
        context.contentResolver.query(uri, null, null, null, null)?.use { c ->
            val i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // getColumnIndex returns -1 when the provider lacks the column; moveToFirst is false
            // on an empty cursor.
            if (i >= 0 && c.moveToFirst()) name = c.getString(i)
        }
    }
    return name
}

/** Size in bytes of a content URI, or 0 when unknown. */
fun peyvFileSize(context: Context, uri: Uri): Long {
    var size = 0L
    runCatching {
        context.contentResolver.query(uri, null, null, null, null)?.use { c ->
            val i = c.getColumnIndex(OpenableColumns.SIZE)
            // 0 also means unknown, so an empty file cannot be told apart from a failed query.
            if (i >= 0 && c.moveToFirst()) size = c.getLong(i)
        }
    }
    return size
}

/**
 * Save an attachment into Downloads, or open the link when that is not possible.
 */
fun peyvDownload(context: Context, url: String, name: String) {
    // Reserved filename characters become underscores, e.g. "a/b:c.pdf" becomes "a_b_c.pdf".
    val safe = name.ifBlank { Uri.parse(url).lastPathSegment ?: "file" }
        .replace(Regex("[\\\\/:*?\"<>|]"), "_")

    // From API 29 the file is queued into the public Downloads directory;
    // otherwise, or if queuing fails, the link is opened instead.
    val queued = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && runCatching {
        // Any exception here, such as a malformed URL, makes queued false and falls back to
        // opening the link.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(safe)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, safe)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }.isSuccess

    if (queued) Toast.makeText(context, context.getString(R.string.download_started), Toast.LENGTH_SHORT).show()
    else peyvOpenUrl(context, url)
}

fun peyvOpenUrl(context: Context, url: String) {
    runCatching {
        // NEW_TASK lets this start from a non-activity context; a failure to open is dropped
        // without notice.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
