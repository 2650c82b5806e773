package ua.obvolor.table.state

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.config.TableDimensions
import ua.obvolor.table.config.TableSettings
import ua.obvolor.table.data.SortOrder
import ua.obvolor.table.filter.data.TableFilterState

/**
 * The column the table is sorted by, and in which order.
 */
public data class TableSort<C>(
    val column: C,
    val order: SortOrder,
)

/**
 * A selected cell: its row index and column key.
 */
public data class SelectedCell<C>(
    val rowIndex: Int,
    val column: C,
)

/**
 * A change of a column's width.
 */
public sealed interface ColumnWidthAction {
    /**
     * Sets the width to [width].
     */
    public data class Set(val width: Dp) : ColumnWidthAction
}

/**
 * Observable state of a table: column order and widths, sorting, filters, grouping, selection,
 * editing and measured row heights.
 *
 * @param C column key type
 * @param columnOrder initial order of all column keys, hidden ones included; keys of columns
 * the table is given later are appended
 */
@Stable
public class TableState<C>(
    columnOrder: List<C> = emptyList(),
    settings: TableSettings = TableSettings(),
    dimensions: TableDimensions = TableDimensions(),
) {
    public var settings: TableSettings by mutableStateOf(settings)
    public var dimensions: TableDimensions by mutableStateOf(dimensions)

    /**
     * The initial order is copied into a state list, so later changes to the caller's list have no
     * effect.
     */
    private val order = mutableStateListOf<C>().apply { addAll(columnOrder) }

    /** Order of all column keys, hidden columns included. */
    public val columnOrder: List<C> get() = order

    /**
     * Holds every spec handed over, hidden ones included. visibleColumns filters them in column
     * order.
     */
    private var columns: List<ColumnSpec<*, C, *>> by mutableStateOf(emptyList())

    private val widths = mutableStateMapOf<C, Dp>()

    /** Widths set by the user, by column key. */
    public val columnWidths: Map<C, Dp> get() = widths

    // Content widths measured by each reporter (header, rows) of each column.
    private val contentWidths = mutableStateMapOf<C, Map<String, Dp>>()

    public var sort: TableSort<C>? by mutableStateOf(null)
        private set

    private val filterStates = mutableStateMapOf<C, TableFilterState<*>>()

    /** Filter state of each column that has one. */
    public val filters: Map<C, TableFilterState<*>> get() = filterStates

    /** Key of the column the rows are grouped by, or null. */
    public var groupBy: C? by mutableStateOf(null)

    public var selectedIndex: Int? by mutableStateOf(null)
        private set

    public var selectedCell: SelectedCell<C>? by mutableStateOf(null)
        private set

    public var focusedRow: Int? by mutableStateOf(null)
        private set

    public var editingRow: Int? by mutableStateOf(null)
        private set

    public var editingColumn: C? by mutableStateOf(null)
        private set

    /**
     * Kept outside snapshot state, so changing it alone triggers no recomposition. It is always
     * set and cleared together with editingRow and editingColumn.
     */
    private var editingItem: Any? = null

    /**
     * Keyed by row index, not by item, so a measured height stays with the position when rows
     * change.
     */
    private val heights = mutableStateMapOf<Int, Int>()

    /** Measured pixel height of each row that has been laid out. */
    public val rowHeightsPx: Map<Int, Int> get() = heights

    // Visible columns in column order.
    private val visibleColumns: List<ColumnSpec<*, C, *>>
        get() = order.mapNotNull { key -> columns.firstOrNull { it.key == key && it.visible } }

    /** Width of all visible columns with their dividers. */
    public val tableWidth: Dp
        get() = visibleColumns.fold(0.dp) { acc, spec ->
            acc + resolveColumnWidth(spec.key, spec) + dimensions.dividerThickness
        }

    /**
     * Hands the table's columns to the state; keys not yet in [columnOrder] are appended.
     */
    internal fun updateColumns(columns: List<ColumnSpec<*, C, *>>) {
        // Skips the write for an equal list, so handing over the same columns causes no state
        // change.
        if (this.columns == columns) return
        this.columns = columns
        // Keys are never removed from the order, so a column that disappears and comes back keeps
        // its place. A key already present is not added twice.
        columns.forEach { if (it.key !in order) order.add(it.key) }
    }

    /**
     * Moves the column at [from] in [columnOrder] so that it lands just before the column that
     * stands at [to] now; a [to] of the order's size moves it to the end.
     */
    public fun moveColumn(from: Int, to: Int) {
        // Out-of-range indices are ignored.
        if (from !in order.indices || to !in 0..order.size) return
        val key = order.removeAt(from)
        // For example, order [a,b,c,d] with moveColumn(0, 3) removes a, giving [b,c,d], then
        // inserts it at 2, giving [b,c,a,d]: a lands just before d.
        order.add(if (to > from) to - 1 else to, key)
    }

    public fun resizeColumn(key: C, action: ColumnWidthAction) {
        // The width is stored without clamping. resolveColumnWidth applies the spec's minimum when
        // the width is read.
        when (action) {
            is ColumnWidthAction.Set -> widths[key] = action.width
        }
    }

    /**
     * Records the content width that reporter [id] measured for column [key].
     */
    public fun updateMaxContentWidth(key: C, width: Dp, id: String) {
        val reported = contentWidths[key].orEmpty()
        // Writes only on a change and replaces the inner map, so the state map records the update
        // and an unchanged report triggers nothing.
        if (reported[id] != width) contentWidths[key] = reported + (id to width)
    }

    /** Widest content measured for column [key], or null before any measurement. */
    public fun maxContentWidth(key: C): Dp? = contentWidths[key]?.values?.maxOrNull()

    /**
     * Auto-fits column [key] to its widest measured content; nothing happens before a measurement.
     */
    public fun setColumnWidthToMaxContent(key: C) {
        // Stored as a user width, so it overrides later content measurements until it is replaced.
        maxContentWidth(key)?.let { widths[key] = it }
    }

    /**
     * Width a column is drawn with: the user's width, else for an auto-width column its widest
     * content, else the spec's width, else the default; never below the spec's minimum.
     */
    public fun resolveColumnWidth(key: C, spec: ColumnSpec<*, C, *>): Dp =
        (widths[key] ?: maxContentWidth(key)?.takeIf { spec.autoWidth } ?: spec.width ?: dimensions.defaultColumnWidth)
            .coerceAtLeast(spec.minWidth)

    /**
     * Sorts by [column]: ascending first, then descending, then unsorted.
     */
    public fun setSort(column: C) {
        // Sorting by a different column starts again at ascending.
        val current = sort?.takeIf { it.column == column }?.order
        sort = when (current) {
            null -> TableSort(column, SortOrder.ASCENDING)
            SortOrder.ASCENDING -> TableSort(column, SortOrder.DESCENDING)
            SortOrder.DESCENDING -> null
        }
    }

    public fun toggleSortingBy(spec: ColumnSpec<*, C, *>) {
        setSort(spec.key)
    }

    /**
     * Sets the filter of [columnKey]; null removes it.
     */
    public fun setFilter(columnKey: C, state: TableFilterState<Any?>?) {
        // A null filter removes the entry instead of storing null, so filters lists only columns
        // that have one.
        if (state == null) filterStates.remove(columnKey) else filterStates[columnKey] = state
    }

    /**
     * Selects row [index], or clears the selection when it is selected already.
     */
    public fun toggleSelect(index: Int) {
        // This selection is independent of selectedCell and neither one changes the other.
        selectedIndex = if (selectedIndex == index) null else index
    }

    public fun selectCell(rowIndex: Int, column: C) {
        // Selecting the same cell again stores an equal value. The default structural policy sees
        // no change, so observers are not notified.
        selectedCell = SelectedCell(rowIndex, column)
    }

    public fun focusRow(index: Int) {
        focusedRow = index
    }

    public fun startEditing(item: Any, rowIndex: Int, column: C) {
        // A new edit replaces the current one without completing it.
        editingItem = item
        editingRow = rowIndex
        editingColumn = column
    }

    /**
     * Ends the edit of the current row; true when no edit is left open.
     */
    public fun tryCompleteEditing(): Boolean {
        // Always true, because cancelling always clears the edit.
        cancelEditing()
        return true
    }

    public fun cancelEditing() {
        editingItem = null
        editingRow = null
        editingColumn = null
    }

    /**
     * Completes the edited cell and moves the edit to the next editable column of the row that
     * may start editing; after the last one the row's edit is completed.
     */
    @Suppress("UNCHECKED_CAST")
    public fun completeCurrentCellEdit(visibleColumns: List<ColumnSpec<*, C, *>>) {
        // Nothing happens without an active edit.
        val row = editingRow ?: return
        val item = editingItem ?: return
        // When the editing column is not in the list, from is -1 and the search starts at the
        // first column.
        val from = visibleColumns.indexOfFirst { it.key == editingColumn }
        val next = visibleColumns.drop(from + 1).firstOrNull { spec ->
            spec.editable && (spec as ColumnSpec<Any, C, *>).canStartEdit?.invoke(item, row) != false
        }
        // When a next column is found, the row and item stay the same and only the column moves.
        if (next == null) tryCompleteEditing() else editingColumn = next.key
    }

    public fun updateRowHeight(index: Int, heightPx: Int) {
        // Writes only on a change, so repeated measurements of the same height cause no
        // recomposition.
        if (heights[index] != heightPx) heights[index] = heightPx
    }
}
