/*
 * Maps a list index to its item's key; out-of-range indexes throw.
 */
package ua.obvolor.table.component

class KeyedItemAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
