package ua.obvolor.table.format.component

private class ItemKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps a lazy-list index to its item before applying the key; the index must be within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
