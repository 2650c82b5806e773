/*
 * Key function that returns null for every item, whatever its value.
 */
package ua.obvolor.table.component

object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
