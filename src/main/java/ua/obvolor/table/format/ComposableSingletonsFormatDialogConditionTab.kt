/*
 * Provides one shared composable lambda that draws a rounded close icon, announced to
 * accessibility services as "Remove Filter".
 */
package ua.obvolor.table.format

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * A top-level val, so every caller shares this single lambda instance.
 */
internal val removeFilterIcon =
    @Composable {
        // The tint is read when the lambda runs, so it follows the theme around the call site.
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Remove Filter",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
