/*
 * Turns a per-column key function into an index lookup that reads items each time it is called.
 */
package ua.obvolor.table.component.header

import ua.obvolor.table.ColumnSpec

@Suppress("FunctionName")
internal fun TableHeaderRowKeyLookup(
    key: (ColumnSpec<*, *, *>) -> Any?,
    items: List<ColumnSpec<*, *, *>>,
): (Int) -> Any? = { index -> key(items[index]) }
