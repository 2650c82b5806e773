package ua.obvolor.table.format.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Holds one shared composable lambda that draws a close icon labelled "Clear", kept separate from
 * the color field's copy.
 */
internal object ComposableSingletonsFormatDropdownField {
    @JvmField
    internal var lambda787213484: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Clear"
        )
    }
}
