package ua.obvolor.table.format

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import sh.calvin.reorderable.rememberReorderableLazyListState
import ua.obvolor.table.format.component.FormatDialogTabRow
import ua.obvolor.table.format.component.RuleTab
import ua.obvolor.table.format.component.TabData
import ua.obvolor.table.format.data.EditFormatRule
import ua.obvolor.table.format.data.FormatDialogSettings
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.format.scrollbar.VerticalScrollbarRenderer
import ua.obvolor.table.format.scrollbar.VerticalScrollbarState
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * Dialog for managing table format rules.
 *
 * **Overview:** Shows one of two views:
 * - **List view:** All format rules with drag-to-reorder and an add button
 * - **Edit view:** Tabbed editor (Design, Condition, Field) for one rule, with
 *   delete, copy, cancel and apply actions (delete and copy only for existing rules)
 *
 * @param E Enum type for fields
 * @param rules Current list of format rules
 * @param onRulesChanged Called with the updated rule list
 * @param getNewRule Factory creating a new rule for the given id
 * @param getTitle Composable that provides a title for a field
 * @param filters Function returning filter items for a rule
 * @param entries Fields available for selection
 * @param key Resets the local rule list when changed
 * @param strings Localized strings
 * @param onDismissRequest Called when user closes the dialog
 * @param settings Dialog timings
 * @param scrollbarRenderer Optional scrollbar renderer for list scrolling
 */
@Composable
fun <E : Enum<E>, FILTER> FormatDialog(
    /** Controls dialog visibility. When false nothing is composed. */
    showDialog: Boolean,
    rules: ImmutableList<TableFormatRule<E, FILTER>>,
    onRulesChanged: (ImmutableList<TableFormatRule<E, FILTER>>) -> Unit,
    getNewRule: (Long) -> TableFormatRule<E, FILTER>,
    getTitle: @Composable (E) -> String,
    filters: (TableFormatRule<E, FILTER>, (TableFormatRule<E, FILTER>) -> Unit) -> List<FormatFilterData<E>>,
    entries: ImmutableList<E>,
    key: Any,
    strings: StringProvider,
    onDismissRequest: () -> Unit,
    settings: FormatDialogSettings = FormatDialogSettings(),
    scrollbarRenderer: VerticalScrollbarRenderer? = null,
) {
    // Returning early drops all remembered state, so the edit view, scroll position and copy
    // highlight reset each time the dialog is opened again.
    if (!showDialog) return

    val lazyListState = rememberLazyListState()
    var itemCopyIndex by remember { mutableStateOf<Int?>(null) }
    // Scroll to the freshly copied rule and clear its highlight after a while
    // The effect restarts on each change of itemCopyIndex; clearing it to null at the end restarts
    // it again, but the let block then does nothing.
    LaunchedEffect(itemCopyIndex) {
        // Reset to null after the highlight, so a later copy at the same index changes the key
        // again and restarts this effect.
        itemCopyIndex?.let {
            lazyListState.animateScrollToItem(it)
            delay(settings.copiedItemHighlightDuration)
            itemCopyIndex = null
        }
    }

    var editItem by remember { mutableStateOf<EditFormatRule<E, FILTER>?>(null) }

    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            if (editItem == null) {
                FloatingActionButton(
                    onClick = {
                        editItem = EditFormatRule(
                            index = rules.size,
                            item = getNewRule(rules.maxOfOrNull { it.id }?.plus(1) ?: 0L),
                            isNew = true,
                        )
                    },
                    shape = CircleShape,
                    content = addIcon,
                )
            }
            // Positional destructuring of EditFormatRule in the order index, rule, isNew.
            // Changing its field order breaks this and the other destructuring below.
            editItem?.let { (index, item, isNew) ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Delete and copy are hidden for a rule that is not yet in the list, since it
                    // has no position to remove or duplicate.
                    if (!isNew) {
                        IconButton(
                            onClick = remember(onRulesChanged, rules, index) {
                                {
                                    val builder = rules.toPersistentList().builder()
                                    // removeAt throws if index is outside the current list; this
                                    // button is shown only for existing rules, whose index came
                                    // from the list.
                                    builder.removeAt(index)
                                    onRulesChanged(builder.build())
                                    editItem = null
                                }
                            },
                            content = deleteIcon,
                        )
                        IconButton(
                            onClick = remember(rules, item, onRulesChanged) {
                                {
                                    // The copy keeps all fields of the edited rule, including
                                    // unapplied edits, but takes a fresh id so it does not clash
                                    // with the original in the keyed list.
                                    val newItem = item.copy(
                                        id = rules.maxOfOrNull { it.id }?.plus(1) ?: 0L
                                    )
                                    // The copy is appended, so its index equals the old size; with
                                    // 4 rules it lands at index 4, which is then scrolled to and
                                    // highlighted.
                                    val newIndex = rules.lastIndex + 1
                                    val builder = rules.toPersistentList().builder()
                                    builder.add(newItem)
                                    onRulesChanged(builder.build())

                                    editItem = null
                                    // Setting this starts the effect above, which scrolls to the
                                    // copy, holds the highlight for the configured duration and
                                    // then clears it.
                                    itemCopyIndex = newIndex
                                }
                            },
                            content = copyIcon,
                        )
                    }
                    IconButton(
                        onClick = { editItem = null },
                        content = dismissIcon,
                    )
                    IconButton(
                        onClick = remember(onRulesChanged, rules, index, item) {
                            {
                                val builder = rules.toPersistentList().builder()
                                // An index inside the list replaces that rule, and any other index
                                // (a new rule opened with index = rules.size) appends it, so Done
                                // handles both editing and creating.
                                if (index in 0..<builder.size) builder[index] = item
                                else builder.add(item)
                                onRulesChanged(builder.build())
                                editItem = null
                            }
                        },
                        content = saveIcon,
                    )
                }
            }
        },
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = strings.get(UiString.FormatRules),
                )
                if (editItem == null) {
                    IconButton(
                        onClick = onDismissRequest,
                        content = closeIcon,
                    )
                }
            }
        },
        text = {
            editItem?.let { (index, item) ->
                // This selection is remembered inside the editor branch, so it restarts on the
                // design tab each time the editor opens.
                var currentTab by remember { mutableStateOf(RuleTab.DESIGN) }
                // The tab list is built once per edit session because RuleTab entries are fixed.
                val tabs = remember {
                    RuleTab.entries.map {
                        TabData(it, it.uiString)
                    }.toImmutableList()
                }

                FormatDialogTabRow(
                    currentItem = currentTab,
                    onClick = { currentTab = it },
                    list = tabs,
                    modifier = Modifier.fillMaxSize(),
                    createTab = { item, isSelected, onClick ->
                        Tab(
                            selected = isSelected,
                            onClick = onClick,
                            text = {
                                Text(
                                    strings.get(item.data),
                                    modifier = Modifier.padding(top = 4.dp, end = 8.dp),
                                    maxLines = 1,
                                )
                            }
                        )
                    },
                ) {
                    // Every edit replaces editItem with the new rule at the same index, so changes
                    // stay local until Done writes them back; isNew is kept, so a new rule still
                    // hides delete and copy and is appended on Done.
                    val onEdit = remember(index) {
                        { newItem: TableFormatRule<E, FILTER> ->
                            editItem = EditFormatRule(index, newItem)
                                .copy(isNew = editItem?.isNew == true)
                        }
                    }
                    when (currentTab) {
                        RuleTab.DESIGN -> FormatDialogDesignTab(
                            item = item,
                            strings = strings,
                            onChange = onEdit,
                            scrollbarRenderer = scrollbarRenderer,
                        )

                        RuleTab.CONDITION -> FormatDialogConditionTab(
                            rule = item,
                            getFieldTitle = getTitle,
                            filters = filters,
                            onChange = onEdit,
                            strings = strings,
                            scrollbarRenderer = scrollbarRenderer,
                        )

                        RuleTab.FIELD -> FormatDialogFieldTab(
                            rule = item,
                            entries = entries,
                            getFieldTitle = getTitle,
                            onChange = onEdit,
                            scrollbarRenderer = scrollbarRenderer,
                        )

                    }
                }
            } ?: run {
                val draggedItemIndex = remember { mutableStateOf<Int?>(null) }
                // Local copy of the rules, reset whenever the key changes
                // This local copy is what drag-and-drop mutates, so rows move at once without
                // waiting for the caller. It is reset from rules only when key changes, so
                // callers must change key to push an outside list into it.
                val rulesState = remember(key) { mutableStateOf<List<TableFormatRule<E, FILTER>>>(rules) }
                var rules by rulesState
                // Report reordered rules back to the caller
                LaunchedEffect(key) {
                    // drop(1) skips the first snapshot, which is the list just seeded from rules,
                    // so onRulesChanged fires only after a real reorder and not on every
                    // composition or key reset.
                    snapshotFlow { rules }
                        .drop(1)
                        .collect {
                            onRulesChanged(it.toImmutableList())
                        }
                }
                val state = rememberReorderableLazyListState(
                    lazyListState = lazyListState,
                    onMove = ReorderMoveAction(rulesState),
                )
                Box(contentAlignment = Alignment.TopStart) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        state = lazyListState,
                    ) {
                        // Rows are keyed by rule id, so duplicate ids would break both the
                        // list and reordering.
                        items(
                            count = rules.size,
                            key = ReorderItemKey({ _, rule -> rule.id }, rules),
                            contentType = ReorderItemContentType(rules),
                        ) { index ->
                            val item = rules[index]
                            FormatDialogRuleItem(
                                item = item,
                                index = index,
                                state = state,
                                settings = settings,
                                strings = strings,
                                getTitle = getTitle,
                                filters = filters,
                                rulesState = rulesState,
                                onRulesChanged = onRulesChanged,
                                draggedItemIndex = draggedItemIndex,
                                itemCopyIndex = itemCopyIndex,
                                onEdit = { editItem = EditFormatRule(index, item) },
                            )
                        }
                    }
                    scrollbarRenderer?.Render(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .fillMaxHeight(),
                        state = VerticalScrollbarState.LazyList(lazyListState),
                    )
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        ),
    )
}

/**
 * Build dynamic rule title from active filters for card display.
 */
@Composable
internal fun <E : Enum<E>, FILTER> buildRuleTitle(
    rule: TableFormatRule<E, FILTER>,
    getFieldTitle: @Composable (E) -> String,
    filtersProvider: (TableFormatRule<E, FILTER>, (TableFormatRule<E, FILTER>) -> Unit) -> List<FormatFilterData<E>>,
    strings: StringProvider,
): String {
    val parts = mutableListOf<String>()

    // Gather all filter data from the rule
    val dummyOnChange: (TableFormatRule<E, FILTER>) -> Unit = remember { { } }
    // The provider needs a change callback; a no-op is passed because only the filter data is read
    // here, and remember keeps the same lambda across recompositions.
    val filterItems = filtersProvider(rule, dummyOnChange)

    // Build title parts per field that has an active filter
    filterItems.forEach { data ->
        val filterTitle = buildFilterHeaderTitle(data, strings)
        // Fields whose filter header yields null add nothing to the title; when no field adds
        // anything, the "always apply" text is used instead.
        if (filterTitle != null) {
            val fieldTitle = getFieldTitle(data.field)
            parts += "$fieldTitle $filterTitle"
        }
    }

    // Combine parts with bullet separator
    val filterPart = parts
        .takeIf { it.isNotEmpty() }
        ?.joinToString(separator = " • ")

    // Return combined title or default
    // A rule with no conditions that give a title is labelled as always applying.
    return filterPart ?: strings.get(UiString.FormatAlwaysApply)
}

/**
 * Compute contrast color (white or black) for text readability on this background.
 */
internal fun Color.contrastColor(): Color {
    // Calculate perceived brightness from weighted RGB components
    // Weighted sum of the 0..1 channels with weights 0.299, 0.587 and 0.114. Pure white gives 1.0,
    // so black text; pure blue gives 0.114, so white text. Alpha is ignored.
    val brightness =
        0.299 * red + 0.587 * green + 0.114 * blue
    // Exactly 0.5 counts as dark and gets white text.
    return if (brightness > 0.5) Color.Black else Color.White
}

/**
 * The Compose colour of this ARGB int.
 */
internal fun Int.toColor(): Color = Color(this)
