package ua.obvolor.table.format

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Tinted with the theme's error colour so deletion stands out from the other actions.
 */
internal val deleteIcon: @Composable () -> Unit =
    @Composable {
        // The content description gives screen readers a label, since the icon shows no text.
        Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = "Delete",
            tint = MaterialTheme.colorScheme.error,
        )
    }

/**
 * Copy, save and add set no tint, so Icon falls back to the surrounding content colour.
 */
internal val copyIcon: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.ContentCopy,
            contentDescription = "Copy",
        )
    }

/**
 * Uses the same glyph and tint as removeFilterIcon but is labelled for closing.
 */
internal val closeIcon: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Close",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

internal val saveIcon: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.Save,
            contentDescription = "Save",
        )
    }

internal val addIcon: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = "Add",
        )
    }
