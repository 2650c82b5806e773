package ua.obvolor.table.format.component

/**
 * Key function that ignores the item and returns null for every index.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
