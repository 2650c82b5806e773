/*
 * A no-argument callback that clears the filter column by reporting null.
 */
package ua.obvolor.table.component.header

internal class ClearFilterColumnAction<C>(
    private val onFilterColumnChange: (C?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onFilterColumnChange(null)
    }
}
