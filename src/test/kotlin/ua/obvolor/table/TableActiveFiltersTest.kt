/*
 * Checks the active-filter chip row: with filters on two columns, it clicks one column's chip and
 * then the clear-all button, reading TableState after each click.
 */
package ua.obvolor.table

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.collections.immutable.persistentListOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isActive
import ua.obvolor.table.state.TableState

class TableActiveFiltersTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun aChipClearsItsColumnAndClearAllClearsEveryOne() {
        val state = TableState<String>()
        state.setFilter("a", TableFilterState(FilterConstraint.CONTAINS, listOf("x")))
        state.setFilter("b", TableFilterState(FilterConstraint.EQUALS, listOf(true)))
        // Builds a minimal column whose header title is its key in upper case, which is why the
        // chips are labelled "A" and "B".
        fun column(key: String, filter: TableFilterType<*>) =
            ColumnSpec<Unit, String, Unit>(key, { key.uppercase() }, cell = { _, _, _ -> }, filter = filter)
        val columns = persistentListOf(
            column("a", TableFilterType.TextTableFilter()),
            column("b", TableFilterType.BooleanTableFilter()),
        )
        rule.setContent { TableActiveFilters(columns, state) }

        // A text filter's chip shows the column title, the constraint label and the value in
        // quotes.
        rule.onNodeWithText("A: Contains \"x\"").performClick()
        // Only filters whose isActive is true are compared, so the check holds whether clearing
        // removes a filter or leaves an inactive entry.
        assertEquals(listOf("b"), state.filters.filterValues { it.isActive }.keys.toList())
        rule.onNodeWithText("B: Equals Yes").assertExists()
        rule.onNodeWithText("Clear").performClick()
        assertEquals(emptyList<String>(), state.filters.filterValues { it.isActive }.keys.toList())
    }
}
