package ua.obvolor.table.format

import ua.obvolor.table.format.data.TableFormatRule

// Items have no content type; the lookup only checks the index is valid
internal class ReorderItemContentType<E : Enum<E>, FILTER>(
    private val items: List<TableFormatRule<E, FILTER>>,
) : (Int) -> Nothing? {
    /**
     * An out-of-range index throws here rather than quietly returning null.
     */
    override fun invoke(index: Int): Nothing? {
        items[index]
        return null
    }
}
