package ua.obvolor.table.format.component

/** ContentType lambda for lazy list items: returns the content type of the item at the given [index]. */
class ContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * The index must stay within items, or this throws.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
