package ua.obvolor.table

/**
 * Scope of one table row item.
 */
public interface TableItemScope

/**
 * Row scope used where a row is composed outside the table's list, e.g. for measuring.
 */
public object DefaultTableItemScope : TableItemScope

/**
 * Receiver of a column's cell content.
 */
public interface TableCellScope

/**
 * Cell scope used where a cell is composed outside a row, e.g. for measuring.
 */
public object DefaultTableCellScope : TableCellScope

/**
 * Cell scope of a cell drawn inside a row.
 */
internal class TableCellScopeImpl(
    rowScope: TableItemScope,
) : TableCellScope, TableItemScope by rowScope

/**
 * Marks table API whose shape may still change.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
public annotation class ExperimentalTableApi
