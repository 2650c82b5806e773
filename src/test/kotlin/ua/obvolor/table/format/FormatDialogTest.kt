/*
 * Drives FormatDialog through a Compose test rule and reads back what it commits via
 * onRulesChanged into the snapshot-state rules property. The filters lambda gives each rule one
 * FormatFilterData whose onChange logs every state in reported and passes the dialog a copy of the
 * rule with that field's entry replaced. A stub scrollbar renderer logs each state it gets.
 * Assertions follow waitForIdle so that pending recomposition and callbacks have run.
 */
package ua.obvolor.table.format

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import ua.obvolor.table.filter.Color
import ua.obvolor.table.filter.IntDelegate
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.format.data.TableFormatCellStyle
import ua.obvolor.table.format.data.TableFormatHorizontalAlignment
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.format.scrollbar.VerticalScrollbarRenderer
import ua.obvolor.table.format.scrollbar.VerticalScrollbarState
import ua.obvolor.table.strings.DefaultStrings

private enum class Field { NAME, AGE }

private typealias FRule = TableFormatRule<Field, Map<Field, TableFilterState<*>>>

class FormatDialogTest {
    @get:Rule
    val compose = createComposeRule()

    // Compose state, so assigning it from onRulesChanged recomposes the dialog with the committed
    // list.
    private var rules by mutableStateOf<ImmutableList<FRule>>(persistentListOf())
    // Appended on every Render call, so only the last entry reflects the current list.
    private val scrollbarStates = mutableListOf<VerticalScrollbarState>()
    // Every state passed to a filter's onChange, in call order.
    private val reported = mutableListOf<TableFilterState<*>>()

    private fun rule(id: Long, vararg columns: Field) = FRule(id, emptyMap(), columns.toList())

    // Rules are set before composing so the first frame already sees them. A field without a
    // stored filter starts from a state with null constraint and values. setContent is allowed
    // only once per test.
    private fun show(vararg initial: FRule, field: Field = Field.NAME, type: TableFilterType<*> = TableFilterType.TextTableFilter()) {
        rules = initial.toList().toImmutableList()
        compose.setContent {
            FormatDialog(
                showDialog = true,
                rules = rules,
                onRulesChanged = { rules = it },
                getNewRule = { id -> FRule(id, emptyMap()) },
                getTitle = { it.name },
                filters = { rule, onChange ->
                    listOf(
                        FormatFilterData(
                            field = field,
                            filterType = type,
                            filterState = rule.filter[field] ?: TableFilterState<Nothing>(null, null),
                            onChange = { reported += it; onChange(rule.copy(filter = rule.filter + (field to it))) },
                        ),
                    )
                },
                entries = Field.entries.toImmutableList(),
                key = Unit,
                strings = DefaultStrings,
                onDismissRequest = {},
                scrollbarRenderer = object : VerticalScrollbarRenderer {
                    @Composable
                    override fun Render(modifier: Modifier, state: VerticalScrollbarState) {
                        // Draws nothing; recording the state lets a test check which scroll
                        // container the list uses.
                        scrollbarStates += state
                    }
                },
            )
        }
    }

    // Fails unless exactly one node shows the text.
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()

    // Waits so that the last input has delivered its onChange; throws if nothing was reported.
    private fun lastReported(): TableFilterState<*> {
        compose.waitForIdle()
        return reported.last()
    }

    // Opens the constraint menu through its current label, then scrolls the wanted option into
    // view before clicking it.
    private fun pickConstraint(current: String, next: String) {
        click(current)
        compose.onNodeWithText(next).performScrollTo().performClick()
    }

    @Test
    fun addedRuleTakesTheNextIdAndIsAppendedOnSave() {
        // From ids 5 and 2 the new rule gets 6, one above the largest id rather than the last, and
        // Save appends it without sorting.
        show(rule(5), rule(2))
        clickIcon("Add")
        clickIcon("Save")
        compose.waitForIdle()
        assertEquals(listOf(5L, 2L, 6L), rules.map { it.id })
    }

    @Test
    fun newRuleKeepsDeleteAndCopyHiddenThroughItsEdits() {
        show(rule(5))
        clickIcon("Add")
        // Even after an edit, the unsaved rule shows no Delete or Copy.
        click("Horizontal alignment")
        click("End")
        compose.onNodeWithContentDescription("Delete").assertDoesNotExist()
        compose.onNodeWithContentDescription("Copy").assertDoesNotExist()
        clickIcon("Save")
        compose.waitForIdle()
        assertEquals(listOf(5L, 6L), rules.map { it.id })
    }

    @Test
    fun editedBackgroundAndAlignmentReplaceTheRuleInPlace() {
        show(rule(5, Field.NAME), rule(2, Field.AGE))
        click("NAME")
        click("Background color")
        // The palette swatches are the clickable items of the picker's lazy row.
        compose.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction())).onFirst().performClick()
        // Clicks the one button that has neither text nor a content description.
        compose.onNode(unlabelledButton).performClick()
        click("Horizontal alignment")
        click("End")
        clickIcon("Save")
        compose.waitForIdle()
        // Rule 5 keeps its index, so the edit replaced it in place; the expected colour is the
        // first swatch's value.
        assertEquals(listOf(5L, 2L), rules.map { it.id })
        assertEquals(
            TableFormatCellStyle(backgroundColor = 0xFF1E3A8A.toInt(), horizontal = TableFormatHorizontalAlignment.END),
            rules[0].cellStyle,
        )
    }

    @Test
    fun conditionAndFieldTabsEditTheFilterAndColumns() {
        show(rule(5, Field.NAME))
        click("NAME")
        // The text input starts under Contains, so typing stores CONTAINS with the typed string as
        // its only value.
        click("Condition")
        compose.onNode(hasSetTextAction()).performTextInput("abc")
        // Picking AGE adds it after NAME instead of replacing NAME.
        click("Field")
        click("AGE")
        clickIcon("Save")
        compose.waitForIdle()
        assertEquals(TableFilterState(FilterConstraint.CONTAINS, listOf("abc")), rules[0].filter[Field.NAME])
        assertEquals(listOf(Field.NAME, Field.AGE), rules[0].columns)
        compose.onNodeWithText("NAME Contains \"abc\"").assertExists()
    }

    @Test
    fun everyNumberConstraintChangeReachesTheRule() {
        show(rule(5, Field.AGE), field = Field.AGE, type = TableFilterType.NumberTableFilter(IntDelegate))
        click("AGE")
        click("Condition")
        // The number filter starts under Equals, and each constraint pick is checked to report a
        // new state.
        pickConstraint("Equals", "Greater than")
        compose.onNode(hasSetTextAction()).performTextInput("50")
        assertEquals(TableFilterState(FilterConstraint.GT, listOf(50)), lastReported())
        // Between keeps 50 as its first value; the second text field, index 1, supplies 60.
        pickConstraint("Greater than", "Between")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("60")
        assertEquals(TableFilterState(FilterConstraint.BETWEEN, listOf(50, 60)), lastReported())
        // Going back to a one-value constraint drops the second value, leaving [50].
        pickConstraint("Between", "Greater than")
        assertEquals(TableFilterState(FilterConstraint.GT, listOf(50)), lastReported())
        pickConstraint("Greater than", "Is empty")
        assertEquals(FilterConstraint.IS_NULL, lastReported().constraint)
    }

    @Test
    fun enumCheckUnderEqualsReplacesTheSelection() {
        show(rule(5, Field.NAME), type = TableFilterType.EnumTableFilter(Color.entries, { it.name }))
        click("NAME")
        click("Condition")
        // Under Equals a check replaces the selection, leaving Green alone.
        click("Red")
        click("Green")
        compose.onNodeWithText("NAME Equals Green").assertExists()
        pickConstraint("Equals", "Is any of")
        // Under Is any of, Red joins Green; going back to Equals keeps only Green, the earlier
        // pick.
        click("Red")
        pickConstraint("Is any of", "Equals")
        assertEquals(TableFilterState(FilterConstraint.EQUALS, listOf(Color.Green)), lastReported())
        pickConstraint("Equals", "Is empty")
        assertEquals(TableFilterState<Nothing>(FilterConstraint.IS_NULL, null), lastReported())
    }

    @Test
    fun rowLeadingButtonRemovesItsRule() {
        show(rule(5, Field.NAME), rule(2, Field.AGE))
        // Row Delete buttons follow row order, so index 0 is rule 5's; the removal commits without
        // Save.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.waitForIdle()
        assertEquals(listOf(2L), rules.map { it.id })
        compose.onNodeWithText("NAME").assertDoesNotExist()
    }

    @Test
    fun copyIsAppendedWithANewIdAndDeleteRemovesIt() {
        show(rule(5, Field.NAME), rule(2, Field.AGE))
        click("NAME")
        // Copy commits at once, giving the duplicate id 6 and the original's columns.
        clickIcon("Copy")
        compose.waitForIdle()
        assertEquals(listOf(5L, 2L, 6L), rules.map { it.id })
        assertEquals(listOf(Field.NAME), rules[2].columns)
        // The last NAME row is the copy; deleting it restores the original list.
        compose.onAllNodesWithText("NAME").onLast().performClick()
        clickIcon("Delete")
        compose.waitForIdle()
        assertEquals(listOf(5L, 2L), rules.map { it.id })
    }

    @Test
    fun draggingARuleBelowAnotherReordersThemInTheScrolledList() {
        show(rule(5, Field.NAME), rule(2, Field.AGE))
        // Presses the NAME row and drags it 120 px down in ten 12 px steps before releasing.
        compose.onNodeWithText("NAME").performTouchInput {
            down(center)
            repeat(10) { moveBy(Offset(0f, 12f)) }
            up()
        }
        compose.waitForIdle()
        assertEquals(listOf(2L, 5L), rules.map { it.id })
        assertTrue(scrollbarStates.last() is VerticalScrollbarState.LazyList)
    }

    @Test
    fun dragHandleMarksItsRuleInTheListItIsGivenNow() {
        val (five, two) = rule(5) to rule(2)
        // An outer state holding a list state, so swapping the inner state recomposes the handle
        // with a new list object.
        var list by mutableStateOf(mutableStateOf(listOf(five, two)))
        val dragged = mutableStateOf<Int?>(null)
        compose.setContent { Box(Modifier.testTag("handle")) { DragIndicatorIcon(list, two, dragged)() } }
        val handle = compose.onNodeWithTag("handle")
        // The first tap happens while two is at index 1 of [five, two].
        handle.performTouchInput { down(center); up() }
        // A new key hands the rows a new local list, as FormatDialog does.
        list = mutableStateOf(listOf(two, five))
        // After the swap, the press must give two's index in the current list, 0, not the stale 1.
        handle.performTouchInput { down(center) }
        compose.waitForIdle()
        assertEquals(0, dragged.value)
    }

    // Matches a button with no content description and no text; it is used with onNode, so exactly
    // one may be on screen.
    private val unlabelledButton = SemanticsMatcher("button without a label") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
            it.config.getOrNull(SemanticsProperties.ContentDescription) == null &&
            it.config.getOrNull(SemanticsProperties.Text) == null
    }
}
