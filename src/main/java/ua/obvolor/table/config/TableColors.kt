package ua.obvolor.table.config

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colours of a table.
 *
 * @param rowContainerColor background of a row
 * @param rowSelectedContainerColor background of the selected row
 * @param stripedRowContainerColor background of an odd row when rows are striped
 * @param groupContainerColor background of a group header
 * @param headerColor background of the header
 * @param headerContentColor content colour of the header
 */
@Immutable
public data class TableColors(
    val rowContainerColor: Color,
    val rowSelectedContainerColor: Color,
    val stripedRowContainerColor: Color,
    val groupContainerColor: Color,
    val headerColor: Color,
    val headerContentColor: Color,
) {
    public companion object {
        /**
         * Colours taken from the current [MaterialTheme].
         */
        @Composable
        public fun default(): TableColors {
            // Read during composition, so the colours follow the current theme and change with it.
            val scheme = MaterialTheme.colorScheme
            // Striped rows, the header and group headers each use a different surface container
            // tone, so all three stay distinguishable from plain surface rows and from each other.
            return TableColors(
                rowContainerColor = scheme.surface,
                rowSelectedContainerColor = scheme.secondaryContainer,
                stripedRowContainerColor = scheme.surfaceContainerLow,
                groupContainerColor = scheme.surfaceContainerHigh,
                headerColor = scheme.surfaceContainer,
                headerContentColor = scheme.onSurface,
            )
        }
    }
}
