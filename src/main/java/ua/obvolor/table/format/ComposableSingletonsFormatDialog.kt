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
 * Add icon composable.
 */
internal val addIcon =
    @Composable {
        // Without a tint, the icon takes the content color of its surrounding button or surface.
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = "Add",
        )
    }

/**
 * Delete icon composable.
 */
internal val deleteIcon =
    @Composable {
        // The error tint marks deletion as destructive; it is read from MaterialTheme at
        // composition, so it follows the active theme.
        // The content description gives screen readers a label, since the icon shows no text.
        Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = "Delete",
            tint = MaterialTheme.colorScheme.error,
        )
    }

/**
 * Copy icon composable.
 *
 * Copy, save and add set no tint, so Icon falls back to the surrounding content colour.
 */
internal val copyIcon =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.ContentCopy,
            contentDescription = "Copy",
        )
    }

/**
 * Close icon composable.
 */
internal val closeIcon =
    @Composable {
        // Same image as the filter-removal icon, but a separate value with its own description so
        // screen readers announce "Close".
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Close",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

/**
 * Save icon composable.
 */
internal val saveIcon =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.Save,
            contentDescription = "Save",
        )
    }

/**
 * Close icon composable with the default tint.
 */
internal val dismissIcon =
    @Composable {
        // No tint is passed, so Icon falls back to the ambient content color, unlike closeIcon.
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "\u0421lose",
        )
    }
