/*
 * Turns a per-column content type function into an index lookup over items; an index outside the
 * list throws.
 */
package ua.obvolor.table.component.header

import ua.obvolor.table.ColumnSpec

@Suppress("FunctionName")
internal fun TableHeaderRowContentTypeLookup(
    contentType: (ColumnSpec<*, *, *>) -> Any?,
    items: List<ColumnSpec<*, *, *>>,
): (Int) -> Any? = { index -> contentType(items[index]) }
