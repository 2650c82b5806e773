/*
 * Drives the whole Table composable through the Compose test rule, using 40 generated people in a
 * 400 by 300 dp box. Each test builds a TableState and shows the table through one helper that
 * passes in its own vertical LazyListState and horizontal ScrollState. It then acts through mouse,
 * key, touch or direct state calls and checks the selection, editing, scroll offsets or laid-out
 * bounds. Cells carry "key-id" test tags, which are looked up in the unmerged semantics tree so
 * that an ancestor merging its children does not hide them.
 */
package ua.obvolor.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ua.obvolor.table.config.PinnedColumnsSide
import ua.obvolor.table.config.RowHeightMode
import ua.obvolor.table.config.SelectionMode
import ua.obvolor.table.config.TableSettings
import ua.obvolor.table.state.SelectedCell
import ua.obvolor.table.state.TableState

@OptIn(ExperimentalTestApi::class)
class TableTest {
    @get:Rule
    val rule = createComposeRule()

    data class Person(val id: Int, val name: String, val team: String)

    /**
     * Team is id / 5, so each team holds five consecutive rows: ids 0 to 4 are Team 0, id 7 is
     * Team 1, and rows 0, 5 and 10 open new groups.
     */
    private val people = (0 until 40).map { Person(it, "Name $it", "Team ${it / 5}") }

    /**
     * Every column is a fixed 150 dp and cannot be resized, so four columns make a 600 dp row in a
     * 400 dp box, which guarantees a horizontal scroll range; only editable columns get an editor
     * tagged "edit-id".
     */
    private fun column(key: String, value: (Person) -> String, editable: Boolean = false) =
        ColumnSpec<Person, String, Unit>(
            key = key,
            title = { key.uppercase() },
            cell = { _, item, _ -> Text(value(item), Modifier.testTag("$key-${item.id}")) },
            editCell = if (editable) { item, _, _ -> BasicTextField(value(item), {}, Modifier.testTag("edit-${item.id}")) } else null,
            valueOf = value,
            editable = editable,
            width = 150.dp,
            resizable = false,
        )

    private val columns = persistentListOf(
        column("id", { it.id.toString() }),
        column("name", { it.name }, editable = true),
        column("team", { it.team }),
        column("extra", { "x${it.id}" }),
    )

    /**
     * itemAt uses getOrNull, so an index past the list yields null, and count lets a test show
     * fewer rows than the 40 people; passing the scroll states in lets tests read and drive
     * positions afterwards.
     */
    private fun show(
        state: TableState<String>,
        onRowClick: (Person) -> Unit = {},
        vertical: LazyListState = LazyListState(),
        horizontal: ScrollState = ScrollState(0),
        count: Int = people.size,
    ) {
        rule.setContent {
            Box(Modifier.size(400.dp, 300.dp).testTag("table")) {
                Table(
                    itemsCount = count,
                    itemAt = { people.getOrNull(it) },
                    columns = columns,
                    state = state,
                    tableData = Unit,
                    onRowClick = onRowClick,
                    verticalState = vertical,
                    horizontalState = horizontal,
                )
            }
        }
        // Waits for the first composition and layout so tests can query nodes and layoutInfo
        // straight away.
        rule.waitForIdle()
    }

    @Test
    fun showsHeaderTitlesAndCellsFromItemAt() {
        show(TableState())
        rule.onNodeWithText("NAME").assertExists()
        rule.onNodeWithTag("name-0", useUnmergedTree = true).assertExists()
        rule.onNodeWithTag("team-1", useUnmergedTree = true).assertExists()
    }

    @Test
    fun fitWidthToContentLaysTheWidestCellOutOnOneLine() {
        val state = TableState<String>()
        val long = "Maximilian Featherstonehaugh"
        var lines = 0
        // onTextLayout keeps the line count of the latest layout, so the value read at the end
        // belongs to the layout after the width change.
        val name = ColumnSpec<Person, String, Unit>(key = "name", title = { "N" }, cell = { _, item, _ -> Text(item.name, onTextLayout = { lines = it.lineCount }) })
        rule.setContent {
            Box(Modifier.size(400.dp, 300.dp)) { Table(1, { Person(0, long, "") }, persistentListOf(name), state, Unit) }
        }
        rule.waitForIdle()
        // Widening the column to its measured maximum content must leave the long name on a single
        // line.
        state.setColumnWidthToMaxContent("name")
        rule.waitForIdle()
        assertEquals(1, lines)
        // The cell reads its text once: the hidden measure copy stays out of its semantics.
        assertEquals(listOf(AnnotatedString(long)), rule.onNodeWithText(long).fetchSemanticsNode().config[SemanticsProperties.Text])
    }

    @Test
    fun clickingACellSelectsItAndCallsBackWithTheItem() {
        val state = TableState<String>()
        var clicked: Person? = null
        show(state, onRowClick = { clicked = it })
        // A mouse click on row 2's team cell both selects that cell and reports row 2's item to
        // onRowClick.
        rule.onNodeWithTag("team-2", useUnmergedTree = true).performMouseInput { click() }
        rule.waitForIdle()
        assertEquals(SelectedCell(2, "team"), state.selectedCell)
        assertEquals(people[2], clicked)
    }

    @Test
    fun arrowKeysMoveTheSelectedCell() {
        val state = TableState<String>()
        show(state)
        rule.onNodeWithTag("id-0", useUnmergedTree = true).performMouseInput { click() }
        rule.onNodeWithTag("id-0", useUnmergedTree = true).performKeyInput {
            // From (0, id), Down moves to row 1 and Right moves to the next column, giving (1,
            // name).
            pressKey(Key.DirectionDown)
            pressKey(Key.DirectionRight)
        }
        rule.waitForIdle()
        assertEquals(SelectedCell(1, "name"), state.selectedCell)
    }

    @Test
    fun keyboardMovesStopAtTheEdgesAndJumpWithCtrl() {
        val state = TableState<String>()
        show(state)
        val cell = rule.onNodeWithTag("id-0", useUnmergedTree = true)
        cell.performMouseInput { click() }
        cell.performKeyInput {
            // At row 0 in the first column, Up and Left have nowhere to go, so the selection stays
            // at (0, id).
            pressKey(Key.DirectionUp)
            pressKey(Key.DirectionLeft)
        }
        assertEquals(SelectedCell(0, "id"), state.selectedCell)
        cell.performKeyInput {
            // End jumps to the last column, extra; Ctrl+Down jumps to the last row, 39; the
            // further Down at the bottom changes nothing, ending at (39, extra).
            pressKey(Key.MoveEnd)
            withKeyDown(Key.CtrlLeft) { pressKey(Key.DirectionDown) }
            pressKey(Key.DirectionDown)
        }
        assertEquals(SelectedCell(people.lastIndex, "extra"), state.selectedCell)
    }

    @Test
    fun selectingACellOutOfViewScrollsItIn() {
        val state = TableState<String>()
        val vertical = LazyListState()
        val horizontal = ScrollState(0)
        show(state, vertical = vertical, horizontal = horizontal)
        // Row 30 lies below the first viewport and extra is the rightmost column, so selecting it
        // must scroll down until the row's bottom is inside the viewport and scroll sideways to
        // the end.
        state.selectCell(30, "extra")
        rule.waitForIdle()
        val row = vertical.layoutInfo.visibleItemsInfo.first { it.index == 30 }
        assertTrue(row.offset + row.size <= vertical.layoutInfo.viewportEndOffset)
        assertEquals(horizontal.maxValue, horizontal.value)
        // Going back, row 2 becomes the first visible row, and the first column brings the
        // horizontal offset back to 0.
        state.selectCell(2, "id")
        rule.waitForIdle()
        assertEquals(2, vertical.firstVisibleItemIndex)
        assertEquals(0, horizontal.value)
    }

    @Test
    fun theSelectedCellStaysInViewAtTheEndAndAfterAColumnMove() {
        val state = TableState<String>()
        val vertical = LazyListState()
        val horizontal = ScrollState(0)
        show(state, vertical = vertical, horizontal = horizontal, count = 30)
        rule.onNodeWithTag("id-0", useUnmergedTree = true).performMouseInput { click() }
        // Ctrl+End goes to the far corner; with count 30 the last row is 29, which must end up
        // fully inside the viewport, top and bottom.
        rule.onNodeWithTag("id-0", useUnmergedTree = true).performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.MoveEnd) } }
        rule.waitForIdle()
        val row = vertical.layoutInfo.visibleItemsInfo.first { it.index == 29 }
        assertTrue(row.offset >= 0 && row.offset + row.size <= vertical.layoutInfo.viewportEndOffset)
        // Moving extra from position 3 to 0 makes it the first column, so clicking its cell must
        // leave the horizontal scroll at 0.
        state.moveColumn(3, 0)
        rule.waitForIdle()
        rule.onNodeWithTag("extra-29", useUnmergedTree = true).performMouseInput { click() }
        rule.waitForIdle()
        assertEquals(0, horizontal.value)
    }

    @Test
    fun doubleClickEditsAnEditableCellEscapeCancelsTabCompletes() {
        // Editing needs editingEnabled, and only the name column has an editor.
        val state = TableState<String>(settings = TableSettings(editingEnabled = true, selectionMode = SelectionMode.Single))
        show(state)
        rule.onNodeWithTag("name-1", useUnmergedTree = true).performMouseInput { doubleClick() }
        rule.waitForIdle()
        rule.onNodeWithTag("edit-1", useUnmergedTree = true).assertExists()
        rule.onNodeWithTag("edit-1", useUnmergedTree = true).performKeyInput { pressKey(Key.Escape) }
        rule.waitForIdle()
        assertNull(state.editingRow)
        rule.onNodeWithTag("edit-1", useUnmergedTree = true).assertDoesNotExist()

        rule.onNodeWithTag("name-1", useUnmergedTree = true).performMouseInput { doubleClick() }
        // Tab also ends editing; the test checks only that editingRow is cleared, not which cell
        // is selected afterwards.
        rule.onNodeWithTag("edit-1", useUnmergedTree = true).performKeyInput { pressKey(Key.Tab) }
        rule.waitForIdle()
        assertNull(state.editingRow)
    }

    @Test
    fun pinnedColumnKeepsItsPlaceWhileScrollingSideways() {
        val horizontal = ScrollState(0)
        // With one column pinned on the left, id keeps its x position while a 100 px scroll moves
        // name to the left.
        show(TableState(settings = TableSettings(pinnedColumnsCount = 1, pinnedColumnsSide = PinnedColumnsSide.Left)), horizontal = horizontal)
        val pinnedBefore = rule.onNodeWithTag("id-0", useUnmergedTree = true).getBoundsInRoot().left
        val otherBefore = rule.onNodeWithTag("name-0", useUnmergedTree = true).getBoundsInRoot().left
        runBlocking { horizontal.scrollTo(100) }
        rule.waitForIdle()
        assertEquals(pinnedBefore, rule.onNodeWithTag("id-0", useUnmergedTree = true).getBoundsInRoot().left)
        assertTrue(rule.onNodeWithTag("name-0", useUnmergedTree = true).getBoundsInRoot().left < otherBefore)
    }

    @Test
    fun groupHeadersStandAboveEachGroupAndTheStickyOneShowsTheTopRowsGroup() {
        val state = TableState<String>()
        // Groups follow the team column; with count 15 there are three groups of five, starting at
        // rows 0, 5 and 10.
        state.groupBy = "team"
        val vertical = LazyListState()
        show(state, vertical = vertical, count = 15)
        // Returns the bounds of every node with the tag, because a header can show a second copy
        // of a row's team cell next to the row's own.
        fun bounds(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().map { it.boundsInRoot }
        rule.onNodeWithTag("id-0", useUnmergedTree = true).performMouseInput { click() }
        rule.waitForIdle()
        assertEquals(SelectedCell(0, "id"), state.selectedCell)
        for (first in listOf(0, 5, 10)) {
            runBlocking { vertical.scrollToItem(first) }
            rule.waitForIdle()
            // With a group's first row at the top, at least one team-tagged node must end above
            // that row's id cell, so the group header sits above the row rather than over it.
            assertTrue(bounds("team-$first").minOf { it.bottom } <= bounds("id-$first").single().top)
        }
        // Offset 10 px into row 7 puts a mid-group row at the top; the sticky header then repeats
        // its team cell, giving two nodes tagged team-7.
        runBlocking { vertical.scrollToItem(7, 10) }
        rule.waitForIdle()
        assertEquals(2, bounds("team-7").size)
        // Pushed up by the next group's header, the overlay is clipped off instead of covering the filter row.
        runBlocking { vertical.scrollToItem(5); vertical.scrollBy(-4f) }
        rule.waitForIdle()
        assertTrue(bounds("team-4").all { it.height == 0f })
        // Up, and PageUp to a row out of view, bring the selected row in below the sticky header.
        runBlocking { vertical.scrollToItem(12) }
        rule.onNodeWithTag("id-13", useUnmergedTree = true).performMouseInput { click() }
        for (key in listOf(Key.DirectionUp, Key.DirectionUp, Key.PageUp)) {
            // Each press goes to the id cell of the currently selected row, looked up again from
            // selectedCell.
            rule.onNodeWithTag("id-${state.selectedCell!!.rowIndex}", useUnmergedTree = true).performKeyInput { pressKey(key) }
            rule.waitForIdle()
            val top = bounds("id-${state.selectedCell!!.rowIndex}").single().top
            // The selected row's top must sit at or below the lowest bottom of the sticky header,
            // which shows the team cell of the first visible row.
            assertTrue(bounds("team-${vertical.firstVisibleItemIndex}").maxOf { it.bottom } <= top)
        }
    }

    @Test
    fun dynamicHeightsAreMeasuredAheadOfTheViewport() {
        val state = TableState<String>(settings = TableSettings(rowHeightMode = RowHeightMode.Dynamic))
        val vertical = LazyListState()
        show(state, vertical = vertical)
        val lastVisible = vertical.layoutInfo.visibleItemsInfo.last().index
        // A measured height for a row beyond the one just after the last visible row shows that
        // rows are measured before they scroll in.
        assertTrue(state.rowHeightsPx.keys.any { it > lastVisible + 1 })
    }

    @Test
    fun draggingScrollsTheTable() {
        val vertical = LazyListState()
        val horizontal = ScrollState(0)
        show(TableState(), vertical = vertical, horizontal = horizontal)
        // A leftward touch swipe over a cell must reach the horizontal ScrollState.
        rule.onNodeWithTag("name-3", useUnmergedTree = true).performTouchInput { swipeLeft() }
        rule.waitForIdle()
        assertTrue(horizontal.value > 0)
    }

    @Test
    fun aNewDragStopsTheFlingOfTheLastOne() {
        val vertical = LazyListState()
        show(TableState(), vertical = vertical)
        // With the clock frozen, each advanceTimeBy decides exactly how long animations run, so a
        // fling cannot finish on its own between steps.
        rule.mainClock.autoAdvance = false
        val table = rule.onNodeWithTag("table")
        // Five upward moves of 40 px, 10 ms apart, then a release, leave the list with velocity
        // for a fling.
        table.performMouseInput { moveTo(center); press(); repeat(5) { moveBy(Offset(0f, -40f), 10) }; release() }
        rule.mainClock.advanceTimeBy(100)
        // This second press is never released; its 40 px drag must take over and stop the fling
        // left from the first drag.
        table.performMouseInput { moveTo(center); press(); moveBy(Offset(0f, 40f)) }
        rule.mainClock.advanceTimeBy(50)
        // Once the hold has taken effect, 300 ms more must leave the index and offset unchanged,
        // because a running fling would keep moving them.
        val held = vertical.firstVisibleItemIndex to vertical.firstVisibleItemScrollOffset
        rule.mainClock.advanceTimeBy(300)
        assertEquals(held, vertical.firstVisibleItemIndex to vertical.firstVisibleItemScrollOffset)
    }
}
