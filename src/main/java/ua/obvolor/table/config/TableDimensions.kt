package ua.obvolor.table.config

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sizes of a table.
 *
 * @param rowHeight height of a row in [RowHeightMode.Fixed] mode and of a group header
 * @param headerHeight height of the header row
 * @param defaultColumnWidth width of a column that has no width of its own
 * @param dividerThickness thickness of row and column dividers
 * @param pinnedColumnDividerThickness thickness of the divider at the edge of pinned columns
 * @param verticalDividerThickness thickness of the divider beside a header cell
 * @param defaultRowHeight height of a header cell
 * @param verticalDividerPaddingHorizontal padding on each side of a column separator in the header
 *  with a leading column
 */
@Immutable
public data class TableDimensions(
    val rowHeight: Dp = 48.dp,
    val headerHeight: Dp = 56.dp,
    val defaultColumnWidth: Dp = 120.dp,
    val dividerThickness: Dp = 1.dp,
    val pinnedColumnDividerThickness: Dp = 2.dp,
    val verticalDividerThickness: Dp = 1.dp,
    val defaultRowHeight: Dp = 48.dp,
    val verticalDividerPaddingHorizontal: Dp = 4.dp,
)
