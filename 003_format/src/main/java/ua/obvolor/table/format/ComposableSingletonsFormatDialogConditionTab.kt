package ua.obvolor.table.format

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Stored as a top-level value so the same lambda instance is reused on every recomposition. The
 * close icon is labelled for removing a filter here.
 */
internal val removeFilterIcon: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Remove Filter",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
