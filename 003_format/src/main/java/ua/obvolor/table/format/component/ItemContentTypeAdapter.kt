package ua.obvolor.table.format.component

private class ItemContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index-to-item mapping as the key adapter, applied to the content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
