/*
 * Bundles a table format rule with an index and an isNew flag that defaults to false.
 */
package ua.obvolor.table.format.data

internal data class EditFormatRule<COLUMN_ATTRIBUTE : Enum<COLUMN_ATTRIBUTE>, FILTER>(
    val index: Int,
    val item: TableFormatRule<COLUMN_ATTRIBUTE, FILTER>,
    val isNew: Boolean = false,
)
