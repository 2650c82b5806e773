/*
 * Turns a per-item key function into a key lookup by index into items.
 */
package ua.obvolor.table.filter.component.fast

private class FastFiltersRowItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
