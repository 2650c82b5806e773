package ua.obvolor.table.config

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment

/**
 * How row heights are decided.
 */
public enum class RowHeightMode {
    /** Every row has [TableDimensions.rowHeight]. */
    Fixed,

    /** Each row is as tall as its tallest cell, within the columns' min and max row heights. */
    Dynamic,
}

/**
 * Whether rows can be selected.
 */
public enum class SelectionMode {
    /** Rows are not selectable. */
    None,

    /** One row at a time can be selected. */
    Single,
}

/**
 * The side of the table that pinned columns stay on.
 */
public enum class PinnedColumnsSide {
    /**
     * Pinned columns are counted from the start of the column list. They stay at the left edge
     * while the other columns scroll sideways.
     */
    Left,
    /**
     * Pinned columns are counted from the end of the column list. In the fast-filter row the first
     * of them draws its own leading divider at pinnedColumnDividerThickness.
     */
    Right,
}

/**
 * Behaviour and look switches of a table.
 *
 * @param rowHeightMode fixed or content-measured row heights
 * @param stripedRows odd rows use [TableColors.stripedRowContainerColor]
 * @param selectionMode whether a click selects the row
 * @param editingEnabled editable columns can be edited by a double click
 * @param pinnedColumnsCount how many columns stay in place while the table scrolls sideways
 * @param pinnedColumnsSide the side the pinned columns are counted from
 * @param showVerticalDividers draw dividers between columns
 * @param showRowDividers draw dividers between rows
 * @param showHeaderDivider draw a divider under the header
 * @param showFastFilters show the fast-filter row under the header
 * @param autoApplyFilters filter edits are applied without pressing apply
 * @param autoFilterDebounce delay in milliseconds before an auto-applied filter edit takes effect
 * @param groupContentAlignment alignment of the content in a group header
 * @param enableScrolling the table can be scrolled
 * @param enableDragToScroll the table can be dragged and flung to scroll
 * @param rowReorderEnabled rows are reordered by hand, which locks sorting
 */
@Immutable
public data class TableSettings(
    val rowHeightMode: RowHeightMode = RowHeightMode.Fixed,
    val stripedRows: Boolean = false,
    val selectionMode: SelectionMode = SelectionMode.None,
    val editingEnabled: Boolean = false,
    val pinnedColumnsCount: Int = 0,
    val pinnedColumnsSide: PinnedColumnsSide = PinnedColumnsSide.Left,
    val showVerticalDividers: Boolean = true,
    val showRowDividers: Boolean = true,
    val showHeaderDivider: Boolean = true,
    val showFastFilters: Boolean = false,
    val autoApplyFilters: Boolean = true,
    val autoFilterDebounce: Long = 300L,
    val groupContentAlignment: Alignment = Alignment.CenterStart,
    val enableScrolling: Boolean = true,
    val enableDragToScroll: Boolean = true,
    val rowReorderEnabled: Boolean = false,
)

/**
 * True when a row reorder holds the interaction lock, so header sorting is unavailable.
 */
public fun TableSettings.isInteractionLockByRowReorderEnabled(): Boolean = rowReorderEnabled
