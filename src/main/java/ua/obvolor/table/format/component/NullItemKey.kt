package ua.obvolor.table.format.component

/** Returns `null` for every item. */
object NullItemKey : (Any?) -> Nothing? {
  /**
   * Returning null lets the list fall back to position-based keys.
   */
  override fun invoke(item: Any?): Nothing? = null
}
