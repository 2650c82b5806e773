package ua.obvolor.table.format.data

import androidx.compose.ui.graphics.Color

/**
 * Represents the settings for a format dialog.
 *
 * @property copiedItemHighlightDuration The duration in milliseconds for highlighting a copied item (default is 3000ms).
 * @property copiedItemHighlightColor The color used for highlighting a copied item.
 */
public data class FormatDialogSettings(
    val copiedItemHighlightDuration: Long = 3_000,
    val copiedItemHighlightColor: Color = Color.Unspecified,
)
