package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

// Shared composable lambdas used by the class board screen.
internal object ClassBoardScreenSingletons {
  
  /**
   * Each lambda is created once with its object, so every composition passes the same instance to
   * its slot. This one is the delete icon, tinted peyvDanger to match the delete label.
   */
  internal val lambda1009530113: @Composable() (() -> Unit) = @Composable {
    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = peyvDanger)
  }
  
  /**
   * The RowScope receiver lets this fill a Row content slot, such as a button label; the plain ()
   * -> Unit lambdas fit icon, title and text slots.
   */
  internal val lambda799555303: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.delete), color = peyvDanger)
  }
  
  internal val lambdaNeg1166431451: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.cancel), color = peyvInkMuted)
  }
  
  internal val lambda1312709952: @Composable() (() -> Unit) = @Composable {
    Text(stringResource(R.string.confirm_delete), color = peyvInk)
  }
  
  internal val lambda177769736: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.msg_send), color = peyvPurple, fontWeight = FontWeight.SemiBold)
  }
  
  internal val lambdaNeg154873402: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.cancel), color = peyvInkMuted)
  }
  
  internal val lambdaNeg2012364511: @Composable() (() -> Unit) = @Composable {
    Text(stringResource(R.string.class_board_post), color = peyvInk, fontWeight = FontWeight.Bold)
  }
  
  internal val lambda1419678448: @Composable() (() -> Unit) = @Composable {
    Text(stringResource(R.string.exam_title))
  }
  
  internal val lambda756351641: @Composable() (() -> Unit) = @Composable {
    Text(stringResource(R.string.msg_write))
  }
}

// Shared composable lambdas used by the class files screen.
internal object ClassFilesScreenSingletons {
  
  /**
   * Screen readers announce this download icon with the documents title string.
   */
  internal val lambda1925605319: @Composable() (() -> Unit) = @Composable {
    Icon(Icons.Outlined.Download, contentDescription = stringResource(R.string.documents_title), tint = peyvPurple)
  }
}
