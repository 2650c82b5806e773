/*
 * Exposes a count and an index lookup as a read-only List, fetching each element lazily on access.
 */
package ua.obvolor.table.component.body

import kotlin.collections.AbstractList

internal class IndexedListAdapter<T>(
    private val itemsCount: Int,
    private val itemAt: (Int) -> T,
) : AbstractList<T>() {
    override val size: Int = itemsCount

    override fun get(index: Int): T {
        // Indices outside 0 until itemsCount throw IllegalArgumentException.
        require(index in 0 until itemsCount) { "Index $index is out of bounds for list size $itemsCount" }
        return itemAt(index)
    }
}
