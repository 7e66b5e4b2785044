/*
 * A callback that starts a mailto intent addressed to the lesson's teacher, with the lesson title
 * as the subject.
 */
package com.example.alienglishschool

import android.content.Intent

import androidx.compose.foundation.lazy.LazyItemScope

internal class MailTeacherAction(
    private val itemsScope: LazyItemScope,
    private val context: android.content.Context,
    private val lesson: Lesson,
) : () -> Unit {
    override fun invoke() {
        // runCatching swallows launch failures, such as no app handling mailto, so the call does
        // nothing instead of throwing.
        runCatching {
            context.startActivity(
                Intent(
                    Intent.ACTION_SENDTO,
                    android.net.Uri.parse("mailto:${lesson.teacherEmail}"),
                ).putExtra(Intent.EXTRA_SUBJECT, lesson.title)
            )
        }
    }
}
