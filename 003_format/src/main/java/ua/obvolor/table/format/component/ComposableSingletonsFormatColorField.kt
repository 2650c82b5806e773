package ua.obvolor.table.format.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Holds one shared composable lambda that draws a close icon labelled "Clear" for accessibility.
 */
internal object ComposableSingletonsFormatColorField {
    @JvmField
    internal var lambda596812757: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Clear"
        )
    }
}
