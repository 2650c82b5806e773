/*
 * Exercises TableState without composition by calling its mutators and reading back its
 * properties. It also checks calculatePinnedColumnState as a plain function of index, column
 * count, pinned count, side and scroll position.
 */
package ua.obvolor.table.state

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.config.PinnedColumnsSide
import ua.obvolor.table.data.SortOrder
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.isActive

class TableStateTest {
    /**
     * Spec with a no-op cell and a 40 dp minimum width, which is the clamp the width test expects.
     */
    private fun spec(key: String, editable: Boolean = false, canStartEdit: ((String, Int) -> Boolean)? = null) =
        ColumnSpec<String, String, Unit>(key = key, cell = { _, _, _ -> }, minWidth = 40.dp, editable = editable, canStartEdit = canStartEdit)

    @Test
    fun sortCyclesAscendingDescendingNoneAndRestartsOnAnotherColumn() {
        val state = TableState(listOf("a", "b"))
        // Repeated calls on one column go ascending, descending, then none; a call on another
        // column restarts at ascending.
        state.setSort("a")
        assertEquals(TableSort("a", SortOrder.ASCENDING), state.sort)
        state.setSort("a")
        assertEquals(TableSort("a", SortOrder.DESCENDING), state.sort)
        state.setSort("b")
        assertEquals(TableSort("b", SortOrder.ASCENDING), state.sort)
        state.setSort("b")
        state.setSort("b")
        assertNull(state.sort)
    }

    @Test
    fun moveColumnLandsBeforeTheTargetInTheFullOrder() {
        // Full order A,H,B,C with H hidden: A dragged to visible index 1 lands just before C.
        val forward = TableState(listOf("A", "H", "B", "C"))
        // A is removed, giving H,B,C, then inserted before C, which stood at index 3 before the
        // removal; a target equal to the size appends the column.
        forward.moveColumn(0, 3)
        assertEquals(listOf("H", "B", "A", "C"), forward.columnOrder)
        val backward = TableState(listOf("A", "H", "B", "C"))
        backward.moveColumn(3, 0)
        assertEquals(listOf("C", "A", "H", "B"), backward.columnOrder)
        val toEnd = TableState(listOf("A", "H", "B"))
        toEnd.moveColumn(0, 3)
        assertEquals(listOf("H", "B", "A"), toEnd.columnOrder)
    }

    @Test
    fun widthsResolveFromUserThenContentThenDefaultAndNeverBelowMinimum() {
        val state = TableState(listOf("a"))
        val fixed = spec("a")
        // Without a user width or autoWidth the default applies; a user width of 10 dp is raised
        // to the 40 dp minimum.
        assertEquals(state.dimensions.defaultColumnWidth, state.resolveColumnWidth("a", fixed))
        state.resizeColumn("a", ColumnWidthAction.Set(10.dp))
        assertEquals(40.dp, state.resolveColumnWidth("a", fixed))

        val auto = TableState(listOf("a"))
        // Widths are kept per source key, so the later Row[0] report of 50 replaces 90 and the
        // maximum is the Header's 70.
        auto.updateMaxContentWidth("a", 70.dp, "Header")
        auto.updateMaxContentWidth("a", 90.dp, "Row[0]")
        auto.updateMaxContentWidth("a", 50.dp, "Row[0]")
        assertEquals(70.dp, auto.resolveColumnWidth("a", fixed.copy(autoWidth = true)))
        assertEquals(auto.dimensions.defaultColumnWidth, auto.resolveColumnWidth("a", fixed))
        // Copying the content maximum stores 70 as the user width.
        auto.setColumnWidthToMaxContent("a")
        assertEquals(70.dp, auto.columnWidths["a"])
    }

    @Test
    fun filtersCountAsActiveOnlyWithValuesOrANullCheck() {
        val state = TableState(listOf("a"))
        // A contains filter whose only value is blank is inactive, while a null check is active
        // without any values.
        state.setFilter("a", TableFilterState(FilterConstraint.CONTAINS, listOf(" ")))
        assertFalse(state.filters.getValue("a").isActive)
        state.setFilter("a", TableFilterState(FilterConstraint.IS_NULL, null))
        assertTrue(state.filters.getValue("a").isActive)
        state.setFilter("a", TableFilterState(FilterConstraint.EQUALS, listOf(3)))
        assertTrue(state.filters.getValue("a").isActive)
        // Null removes the column's entry rather than storing an empty state.
        state.setFilter("a", null)
        assertTrue(state.filters.isEmpty())
    }

    @Test
    fun selectionTogglesAndEditingMovesToTheNextEditableCell() {
        val state = TableState(listOf("a", "b", "c", "d"))
        state.toggleSelect(2)
        assertEquals(2, state.selectedIndex)
        state.toggleSelect(2)
        assertNull(state.selectedIndex)

        val columns = listOf(spec("a", editable = true), spec("b"), spec("c", editable = true), spec("d", editable = true, canStartEdit = { _, _ -> false }))
        state.startEditing("item", 1, "a")
        // From a on row 1, b is skipped as not editable, so editing moves to c on the same row.
        // Next, d refuses through canStartEdit and no column remains, so editing ends.
        state.completeCurrentCellEdit(columns)
        assertEquals("c", state.editingColumn)
        assertEquals(1, state.editingRow)
        state.completeCurrentCellEdit(columns)
        assertNull(state.editingRow)
        assertNull(state.editingColumn)

        state.startEditing("item", 0, "a")
        state.cancelEditing()
        assertNull(state.editingRow)
    }

    @Test
    fun pinnedStateMarksTheEdgesOfEachSide() {
        val scroll = ScrollState(30)
        val left = (0 until 4).map { calculatePinnedColumnState(it, 4, 2, PinnedColumnsSide.Left, scroll) }
        assertEquals(listOf(true, true, false, false), left.map { it.isPinned })
        assertEquals(listOf(false, true, false, false), left.map { it.isLastLeftPinned })
        // Left-pinned columns are shifted by the scroll offset, 30, cancelling the scroll;
        // unpinned ones get 0.
        assertEquals(30f, left[0].translationX)
        assertEquals(0f, left[2].translationX)

        // With one column pinned right, index 3 is pinned and first on that side, and index 2 is
        // its left neighbour.
        val right = (0 until 4).map { calculatePinnedColumnState(it, 4, 1, PinnedColumnsSide.Right, scroll) }
        assertEquals(listOf(false, false, false, true), right.map { it.isPinned })
        assertEquals(listOf(false, false, false, true), right.map { it.isFirstRightPinned })
        assertEquals(listOf(false, false, true, false), right.map { it.isLastBeforeRightPinned })

        // A pinned count of zero pins nothing, not even index 0.
        val none = calculatePinnedColumnState(0, 4, 0, PinnedColumnsSide.Left, scroll)
        assertFalse(none.isPinned || none.isLastLeftPinned)
    }
}
