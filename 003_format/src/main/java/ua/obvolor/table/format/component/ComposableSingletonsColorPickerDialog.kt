package ua.obvolor.table.format.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Holds one shared composable lambda that draws a check icon with no content description.
 */
internal object ComposableSingletonsColorPickerDialog {
    @JvmField
    internal var lambda62041599: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Check,
            contentDescription = null
        )
    }
}
