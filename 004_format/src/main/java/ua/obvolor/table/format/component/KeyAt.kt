package ua.obvolor.table.format.component

/** Key lambda for lazy list items: returns the key of the item at the given [index] in [items]. */
class KeyAt(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Throws if index is outside items; the list must match the lazy list's item count.
   */
  override fun invoke(index: Int): Any? = key.invoke(items[index])
}
