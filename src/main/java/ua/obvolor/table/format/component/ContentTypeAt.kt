package ua.obvolor.table.format.component

/** ContentType lambda for lazy list items: returns the content type of the item at the given [index]. */
class ContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Throws if index is outside items; the list must match the lazy list's item count.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
