/*
 * Tests the FilterPanel composable alone, shown for column "c" of a TableState, with an onChange
 * that records each sent state and also writes it back to the table state. Tests type, pick and
 * click through the panel's text fields, dropdowns and date picker, then check what reached the
 * table. They also check when the debounced auto-apply sends and that a filter cleared from
 * outside resets the panel. IntDelegate and Color feed the number and enum filter types.
 */
package ua.obvolor.table.filter

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ua.obvolor.table.filter.component.main.FilterPanel
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.NumberFilterDelegate
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.DefaultStrings

/**
 * Int support for number filters: text is parsed with toIntOrNull, so non-numeric text gives null,
 * and compare accepts a range only when from <= to, with equal ends allowed.
 */
internal object IntDelegate : NumberFilterDelegate<Int> {
    override val default = 0
    override fun parse(text: String) = text.toIntOrNull()
    override fun format(value: Int) = value.toString()
    override fun compare(from: Int, to: Int) = from <= to
    override fun toSliderValue(value: Int) = value.toFloat()
    /**
     * Slider values convert through Float, and toInt truncates toward zero, so 49.9 becomes 49.
     */
    override fun fromSliderValue(value: Float) = value.toInt()
}

internal enum class Color { Red, Green, Blue }

class FilterPanelTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit 4 creates a new instance of the class for each test, so every test starts with no
     * filters and an empty sent list.
     */
    private val state = TableState<String>()
    private val sent = mutableListOf<TableFilterState<*>?>()

    /** Shows the panel of column "c" as HeaderCell does; every change is recorded and set. */
    @Suppress("UNCHECKED_CAST")
    private fun panel(filter: TableFilterType<*>, initial: TableFilterState<*>? = null, autoApply: Boolean = false) {
        // The initial filter goes into the table state before composition, so the panel opens on
        // it.
        initial?.let { state.setFilter("c", it) }
        rule.setContent {
            Box {
                FilterPanel(
                    filter = filter as TableFilterType<Any?>,
                    state = state.filters["c"] as? TableFilterState<Any?>,
                    tableData = Unit,
                    visible = true,
                    onHide = {},
                    strings = DefaultStrings,
                    autoApply = autoApply,
                    autoApplyDebounce = 300,
                    onChange = remember(state) { { st -> sent += st; state.setFilter("c", st) } },
                )
            }
        }
    }

    private fun textField(index: Int = 0) = rule.onAllNodes(hasSetTextAction())[index]

    @Test
    fun textFilterAppliedFromThePanelReachesTheTableState() {
        panel(TableFilterType.TextTableFilter())
        textField().performTextInput("ab")
        rule.onNodeWithText("Apply").performClick()
        assertEquals(TableFilterState(FilterConstraint.CONTAINS, listOf("ab")), state.filters["c"])
    }

    @Test
    fun numberRangeWithFromAboveToIsRefused() {
        val between = TableFilterState<Int>(FilterConstraint.BETWEEN, null)
        // BETWEEN starts with no values over a 0 to 100 range; from 50 and to 10 fails the from <=
        // to check, so Apply is disabled.
        panel(TableFilterType.NumberTableFilter(IntDelegate, 0 to 100), between)
        textField(0).performTextInput("50")
        textField(1).performTextInput("10")
        rule.onNodeWithText("Apply").assertIsNotEnabled()
        // The typed "0" is added to the existing "10", making 100; the range 50 to 100 passes and
        // is applied.
        textField(1).performTextInput("0")
        rule.onNodeWithText("Apply").performClick()
        assertEquals(TableFilterState(FilterConstraint.BETWEEN, listOf(50, 100)), state.filters["c"])
    }

    @Test
    fun enumInTogglesOptions() {
        val anyOf = TableFilterState<Color>(FilterConstraint.IN, null)
        panel(TableFilterType.EnumTableFilter(Color.entries, { it.name }), anyOf, autoApply = true)
        // With IN, the "Select values" dropdown toggles options: Red on, Green on, Red off,
        // leaving only Green. Advancing 1000 ms passes the 300 ms auto-apply debounce.
        rule.onNodeWithText("Select values").performClick()
        rule.onNodeWithText("Red").performClick()
        rule.onNodeWithText("Green").performClick()
        rule.onNodeWithText("Red").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitForIdle()
        assertEquals(TableFilterState(FilterConstraint.IN, listOf(Color.Green)), state.filters["c"])
    }

    @Test
    fun booleanEditorSetsItsValue() {
        panel(TableFilterType.BooleanTableFilter())
        // "Select a value" is the boolean editor's empty placeholder; picking Yes gives EQUALS
        // true.
        rule.onNodeWithText("Select a value").performClick()
        rule.onNodeWithText("Yes").performClick()
        rule.onNodeWithText("Apply").performClick()
        assertEquals(TableFilterState(FilterConstraint.EQUALS, listOf(true)), state.filters["c"])
    }

    @Test
    fun dateEditorSetsItsValue() {
        val may10 = TableFilterState(FilterConstraint.EQUALS, listOf(LocalDate(2024, 5, 10)))
        panel(TableFilterType.DateTableFilter(), may10, autoApply = true)
        rule.onNodeWithContentDescription("Select a value").performClick()
        // The picker opens on May 2024; its day buttons are the selectable nodes, in date order.
        val days = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected) and hasClickAction())
        // Index 19 is the 20th day button, so May 20 replaces the preset May 10.
        days[19].performClick()
        rule.onNodeWithText("Apply").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitForIdle()
        assertEquals(TableFilterState(FilterConstraint.EQUALS, listOf(LocalDate(2024, 5, 20))), state.filters["c"])
    }

    @Test
    fun autoApplySendsOnlyTheLastEditAfterTheDebounce() {
        panel(TableFilterType.TextTableFilter(), autoApply = true)
        // Freezing the clock places each edit at a known time relative to the 300 ms debounce.
        rule.mainClock.autoAdvance = false
        textField().performTextInput("a")
        rule.mainClock.advanceTimeBy(100)
        textField().performTextInput("b")
        rule.mainClock.advanceTimeBy(100)
        // At this point it is 200 ms after "a" but only 100 ms after "b", and nothing has been
        // sent yet.
        assertTrue(sent.isEmpty())
        rule.mainClock.advanceTimeBy(400)
        // By 500 ms after "b", a single state holding the combined "ab" has been sent, and no
        // state was sent for "a" alone.
        assertEquals(listOf(TableFilterState(FilterConstraint.CONTAINS, listOf("ab"))), sent)
    }

    /** Picks the value already applied, lets auto-apply run, then clears the filter from outside. */
    private fun repickThenClearOutside(filter: TableFilterType<*>, initial: TableFilterState<*>, title: String) {
        panel(filter, initial, autoApply = true)
        // The first click opens the dropdown from the value shown; the last node with that title
        // is the option in the open list.
        rule.onNodeWithText(title).performClick()
        rule.onAllNodesWithText(title).onLast().performClick()
        rule.mainClock.advanceTimeBy(1_000)
        // The outside clear must still reset the panel, even though the repick sent a value equal
        // to the one already set.
        rule.runOnIdle { state.setFilter("c", null) }
        rule.onNodeWithText("Select a value").assertExists()
    }

    @Test
    fun booleanRepickOfTheAppliedValueStillTakesAnOutsideClear() =
        repickThenClearOutside(TableFilterType.BooleanTableFilter(), TableFilterState(FilterConstraint.EQUALS, listOf(true)), "Yes")

    @Test
    fun enumRepickOfTheAppliedValueStillTakesAnOutsideClear() =
        repickThenClearOutside(TableFilterType.EnumTableFilter(Color.entries, { it.name }), TableFilterState(FilterConstraint.EQUALS, listOf(Color.Red)), "Red")

    @Test
    fun clearSendsNullAndNullChecksTakeNoValues() {
        panel(TableFilterType.NumberTableFilter(IntDelegate), TableFilterState(FilterConstraint.EQUALS, listOf(5)))
        rule.onNodeWithText("Clear").performClick()
        assertEquals(listOf(null), sent)
        assertNull(state.filters["c"])

        // Clearing leaves the constraint on EQUALS, so clicking "Equals" opens the constraint
        // list.
        rule.onNodeWithText("Equals").performClick()
        // performScrollTo brings "Is empty" into view within the constraint list before the click.
        rule.onNodeWithText("Is empty").performScrollTo().performClick()
        // IS_NULL takes no value, so the panel shows no text field and Apply sends null values.
        rule.onAllNodes(hasSetTextAction()).assertCountEquals(0)
        rule.onNodeWithText("Apply").performClick()
        assertEquals(TableFilterState<Int>(FilterConstraint.IS_NULL, null), state.filters["c"])
    }
}
