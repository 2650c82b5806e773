package ua.obvolor.table.config

/**
 * A row being styled.
 *
 * @param item the row's item
 * @param rowIndex the row's index
 * @param selected the row is selected
 * @param striped the row is a striped (odd) row
 * @param editing the row is being edited
 * @param pressed the row is pressed
 */
public data class TableRowContext<out T>(
    val item: T,
    val rowIndex: Int,
    val selected: Boolean,
    val striped: Boolean,
    val editing: Boolean,
    val pressed: Boolean,
)

/**
 * A cell being styled: its row and its column key.
 */
public data class TableCellContext<out T, out C>(
    val row: TableRowContext<T>,
    val columnKey: C,
)

/**
 * A group header being styled: the grouping column's key and the group's value.
 */
public data class TableGroupContext<out C>(
    val columnKey: C,
    val value: Any?,
)
