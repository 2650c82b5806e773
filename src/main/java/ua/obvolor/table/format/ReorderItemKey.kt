/*
 * Builds a lazy-list item key by passing the rule at that index to the key function.
 */
package ua.obvolor.table.format

import ua.obvolor.table.format.data.TableFormatRule

internal class ReorderItemKey<E : Enum<E>, FILTER>(
    private val key: (Int, TableFormatRule<E, FILTER>) -> Any,
    private val items: List<TableFormatRule<E, FILTER>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside the list throws here, before the key function runs.
        val item = items[index]
        return key(index, item)
    }
}
