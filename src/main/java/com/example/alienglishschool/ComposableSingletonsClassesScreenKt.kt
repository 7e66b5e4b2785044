/*
 * Holds fixed composable lambdas for icons and text labels, each stored once as a property so
 * every read returns the same instance. Each lambda resolves its text through stringResource
 * during composition, so labels follow the current locale and configuration. Colors come from the
 * peyv palette values.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

/**
 * The object is internal, so only this module can read these lambdas. They capture no local state,
 * which lets one shared instance serve every caller.
 */
internal object `ComposableSingletons$ClassesScreenKt` {
    val `lambda$1803964224`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = peyvPurple
        )
    }
    val `lambda$-387330102`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add, contentDescription = stringResource(R.string.class_add)
        )
    }
    /**
     * The RowScope receiver matches the content slot of Material3 buttons such as TextButton, so
     * these can be passed directly as button content. The plain () -> Unit lambdas fit title, icon
     * or label slots.
     */
    val `lambda$-777075053`: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.delete), color = peyvDanger
        )
    }
    val `lambda$-171300271`: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.cancel), color = peyvHeading
        )
    }
    val `lambda$1136305964`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.confirm_delete), color = peyvHeading
        )
    }
    /**
     * peyvDim is called with 0.6f on each composition, the same argument the second cancel label
     * uses.
     */
    val `lambda$-1091555291`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Edit, contentDescription = stringResource(R.string.edit), tint = peyvDim(0.6f)
        )
    }
    val `lambda$783072476`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = peyvDanger
        )
    }
    val `lambda$-1296763742`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.class_add), color = peyvHeading, fontWeight = FontWeight.Bold
        )
    }
    val `lambda$1064209051`: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.save), color = peyvHeading, fontWeight = FontWeight.SemiBold
        )
    }
    val `lambda$908228509`: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.cancel), color = peyvDim(0.6f)
        )
    }
    /**
     * These four labels set no color, so they take the content color of the enclosing component.
     */
    val `lambda$331053491`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.class_name)
        )
    }
    val `lambda$-7878102`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.class_room)
        )
    }
    val `lambda$-909516018`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.class_capacity)
        )
    }
    val `lambda$917293445`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.class_tuition)
        )
    }
}
