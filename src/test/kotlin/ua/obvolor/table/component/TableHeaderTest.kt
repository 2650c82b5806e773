/*
 * Tests the table header through the full Table: sort button and title clicks that set and flip
 * TableSort, border dragging and double-click auto-fit, the filter button and the fast text
 * filter, and the right-click column menu with a custom StringProvider. It also checks the pure
 * mapping computeReorderMove directly. Several lookups keep only nodes with a positive width.
 */
package ua.obvolor.table.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.persistentListOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.Table
import ua.obvolor.table.component.header.computeReorderMove
import ua.obvolor.table.config.TableSettings
import ua.obvolor.table.data.SortOrder
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.state.TableSort
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.DefaultStrings
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

@OptIn(ExperimentalTestApi::class)
class TableHeaderTest {
    @get:Rule
    val rule = createComposeRule()

    private val rows = listOf("alpha", "beta", "gamma")

    /**
     * word sorts on title click, has a filter, and resizes from 120 dp down to a 60 dp minimum;
     * length sorts but ignores title clicks because headerClickToSort is false, and has a fixed
     * 100 dp width.
     */
    private val columns = persistentListOf(
        ColumnSpec<String, String, Unit>(
            key = "word",
            title = { "Word" },
            cell = { _, item, _ -> Text(item) },
            filter = TableFilterType.TextTableFilter(),
            sortable = true,
            width = 120.dp,
            minWidth = 60.dp,
        ),
        ColumnSpec<String, String, Unit>(
            key = "length",
            title = { "Length" },
            cell = { _, item, _ -> Text(item.length.toString()) },
            resizable = false,
            width = 100.dp,
            sortable = true,
            headerClickToSort = false,
        ),
    )

    private fun show(state: TableState<String>, strings: StringProvider = DefaultStrings) {
        rule.setContent {
            Box(Modifier.size(500.dp, 300.dp)) {
                Table(rows.size, { rows[it] }, columns, state, Unit, strings = strings)
            }
        }
        rule.waitForIdle()
    }

    // Header content is also composed at zero size to measure it; the drawn button has a size.
    private fun shown(description: String): SemanticsNodeInteraction {
        // first throws if no node with that description has a positive width.
        val node = rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().first { it.size.width > 0 }
        // Matching by semantics id makes later actions target exactly that node, instead of any
        // node with the same description.
        return rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id })
    }

    @Test
    fun sortButtonSortsAndToggles() {
        val state = TableState<String>()
        show(state)
        // The first drawn Sort button sorts word ascending; its description then becomes the order
        // name ASCENDING, and clicking it again flips the order to DESCENDING.
        shown("Sort").performClick()
        assertEquals(TableSort("word", SortOrder.ASCENDING), state.sort)
        shown(SortOrder.ASCENDING.name).performClick()
        assertEquals(TableSort("word", SortOrder.DESCENDING), state.sort)
    }

    @Test
    fun titleClickSortsAndTogglesUnlessTheColumnOptsOut() {
        val state = TableState<String>()
        show(state)
        val title = rule.onAllNodesWithText("Word", useUnmergedTree = true).filter(SemanticsMatcher("drawn") { it.size.width > 0 })
        title.onFirst().performClick()
        assertEquals(TableSort("word", SortOrder.ASCENDING), state.sort)
        title.onFirst().performClick()
        assertEquals(TableSort("word", SortOrder.DESCENDING), state.sort)
        // length opts out of header-click sorting, so clicking its title leaves the earlier word
        // DESCENDING sort in place.
        rule.onNodeWithText("Length").performClick()
        assertEquals(TableSort("word", SortOrder.DESCENDING), state.sort)
    }

    @Test
    fun resizeStopsAtTheMinimumAndDoubleClickAutoFits() {
        val state = TableState<String>()
        show(state)
        // Presses at the 120 dp right edge of word, 20 px down, on the header's resize border.
        val border = Offset(with(rule.density) { 120.dp.toPx() }, 20f)
        rule.onRoot().performMouseInput {
            moveTo(border)
            press()
            moveBy(Offset(-400f, 0f))
            release()
        }
        rule.waitForIdle()
        assertEquals(60.dp, state.columnWidths["word"])
        // The double-click at 62 dp sits just past the border, which is now at 60 dp, and must set
        // the width to maxContentWidth.
        rule.onRoot().performMouseInput { doubleClick(Offset(with(rule.density) { 62.dp.toPx() }, 20f)) }
        rule.waitForIdle()
        assertEquals(state.maxContentWidth("word"), state.columnWidths["word"])
    }

    @Test
    fun filterButtonOpensThePanel() {
        show(TableState())
        shown("Filter").performClick()
        rule.onNodeWithText("Clear").assertExists()
    }

    @Test
    fun typingInAFastTextFilterSetsTheColumnsFilter() {
        // Fast filters put a text field in the header; advancing the clock 50 ms passes the 10 ms
        // debounce.
        val state = TableState<String>(settings = TableSettings(showFastFilters = true, autoFilterDebounce = 10))
        show(state)
        rule.onNode(hasSetTextAction()).performTextInput("al")
        rule.mainClock.advanceTimeBy(50)
        rule.waitForIdle()
        assertEquals(TableFilterState(FilterConstraint.CONTAINS, listOf("al")), state.filters["word"])
    }

    @Test
    fun columnMenuGroupsByTheColumnInTheGivenLanguage() {
        val state = TableState<String>()
        // Overrides only the group-by label and forwards every other key to DefaultStrings, so the
        // menu text shows which provider the header used.
        val strings = object : StringProvider {
            @Composable
            override fun get(uiString: UiString) =
                if (uiString == UiString.ColumnMenuGroupBy) "Gruppieren" else DefaultStrings[uiString]
        }
        show(state, strings)
        rule.onNodeWithText("Length").performMouseInput { rightClick() }
        rule.onNodeWithText("Gruppieren").performClick()
        assertEquals("length", state.groupBy)
    }

    @Test
    fun reorderMovesMapThroughHiddenColumns() {
        // H is in the full order but hidden, so visible indices 0, 1 and 2 map to full indices 0,
        // 2 and 3.
        val order = listOf("A", "H", "B", "C")
        val visible = listOf("A", "B", "C")
        // A (visible 0) onto B (visible 1) gives 0 to 3, the slot after B's full index 2; C
        // (visible 2) to visible 0 gives 3 to 0; A onto C gives 4, after C's full index 3; visible
        // index 3 does not exist, so the result is null.
        assertEquals(0 to 3, computeReorderMove(0, 1, order, visible))
        assertEquals(3 to 0, computeReorderMove(2, 0, order, visible))
        assertEquals(0 to 4, computeReorderMove(0, 2, order, visible))
        assertNull(computeReorderMove(3, 0, order, visible))
    }
}
