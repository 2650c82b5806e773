/*
 * Measures a cell's natural width without showing it and reports that width in Dp. A
 * SubcomposeLayout composes the content, stores its largest max intrinsic width in a shared array
 * and takes no space. One frame later, an effect reads that value and passes it to onMeasured.
 */
package ua.obvolor.table

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import ua.obvolor.table.state.LocalTableState

@Composable
internal fun <T, E : Any?> MeasureCellMinWidth(
    item: T,
    tableData: E,
    measureKey: Any,
    content: @Composable TableCellScope.(BoxScope, T, E) -> Unit,
    onMeasured: (Dp) -> Unit,
) {
    val density = LocalDensity.current
    val state = LocalTableState.current
    // Slot 0 holds the latest measured pixels and slot 1 the last reported pixels, with -1 meaning
    // none; a new state gives a fresh array.
    val holder = remember(state) { intArrayOf(-1, -1) }

    SubcomposeLayout { constraints ->
        val measurable =
            subcompose("measure") {
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    content(DefaultTableCellScope, this, item, tableData)
                }
            }
        // Render at full intrinsic width to know the natural min width for the column
        val needed = measurable.maxOfOrNull { it.maxIntrinsicWidth(0) } ?: 0

        holder[0] = needed

        // A zero-size layout keeps the measuring copy from taking room or showing.
        layout(0, 0) { }
    }

    // This runs again only when measureKey or state changes, so later remeasurements go unreported
    // until the key changes.
    LaunchedEffect(measureKey, state) {
        // Wait one frame to let the measurement pass complete
        withFrameNanos {
            val px = holder[0]
            // A width of zero is never reported, and a second measurement of 120 px after 120 px
            // was reported is skipped.
            if (px > 0 && px != holder[1]) {
                holder[1] = px
                onMeasured(with(density) { px.toDp() })
            }
        }
    }
}
