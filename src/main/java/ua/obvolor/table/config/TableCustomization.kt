package ua.obvolor.table.config

/**
 * Per-row, per-cell and per-group style overrides. Each method returns an empty style by
 * default, so the table's own colours apply.
 *
 * @param T item type
 * @param C column key type
 */
public interface TableCustomization<in T, in C> {
    /**
     * Style of the row described by [context].
     */
    public fun resolveRowStyle(context: TableRowContext<T>): TableRowStyle = TableRowStyle()

    /**
     * Style of the cell described by [context].
     */
    public fun resolveCellStyle(context: TableCellContext<T, C>): TableCellStyle = TableCellStyle()

    /**
     * Style of the group header described by [context].
     */
    public fun resolveGroupStyle(context: TableGroupContext<C>): TableCellStyle = TableCellStyle()
}

/**
 * Customization that overrides nothing.
 */
public object DefaultTableCustomization : TableCustomization<Any?, Any?>
