package ua.obvolor.table.format

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState
import ua.obvolor.table.format.component.FormatDialogTabRow
import ua.obvolor.table.format.component.RuleTab
import ua.obvolor.table.format.component.TabData
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

@Composable
fun <E : Enum<E>, FILTER> FormatDialog(
    showDialog: Boolean,
    rules: List<TableFormatRule<E, FILTER>>,
    onRulesChanged: (List<TableFormatRule<E, FILTER>>) -> Unit,
    getNewRule: (Long) -> TableFormatRule<E, FILTER>,
    getTitle: @Composable (E) -> String,
    filters: (TableFormatRule<E, FILTER>, (TableFormatRule<E, FILTER>) -> Unit) -> List<FormatFilterData<E>>,
    entries: List<E>,
    key: Any,
    strings: StringProvider,
    onDismissRequest: () -> Unit,
    settings: FormatDialogSettings = FormatDialogSettings(),
) {
    if (showDialog) {
        val lazyListState = rememberLazyListState()

        var itemCopyIndex: Int? by remember { mutableStateOf(null) }

        // Scroll to the freshly copied rule and clear its highlight after a while
        LaunchedEffect(itemCopyIndex) {
            // Reset to null after the highlight, so a later copy at the same index changes the key
            // again and restarts this effect.
            itemCopyIndex?.let { index ->
                lazyListState.animateScrollToItem(index)
                delay(settings.copiedItemHighlightDuration)
                itemCopyIndex = null
            }
        }

        var editItem by remember { mutableStateOf<EditFormatRule<E, FILTER>?>(null) }

        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Positional destructuring of EditFormatRule in the order index, rule, isNew.
                    // Changing its field order breaks this and the other destructuring below.
                    editItem?.let { (index, item, isNew) ->
                        if (!isNew) {
                            IconButton(
                                onClick = {
                                    onRulesChanged(rules.toMutableList().apply { removeAt(index) }.toList())
                                    editItem = null
                                },
                            ) {
                                Icon(imageVector = Icons.Default.Delete, contentDescription = null)
                            }
                            IconButton(
                                onClick = {
                                    val newId = rules.maxByOrNull { it.id }?.let { it.id + 1 } ?: 0L
                                    val newIndex = rules.lastIndex
                                    val copyRule = item.copy(id = newId)
                                    onRulesChanged(rules.toMutableList().apply { add(copyRule) }.toList())
                                    editItem = null
                                    itemCopyIndex = newIndex + 1
                                },
                            ) {
                                Icon(imageVector = Icons.Default.ContentCopy, contentDescription = null)
                            }
                        }
                        IconButton(onClick = { editItem = null }) {
                            Icon(imageVector = Icons.Default.Cancel, contentDescription = null)
                        }
                        IconButton(
                            onClick = {
                                onRulesChanged(
                                    rules.toMutableList().apply {
                                        // A new rule carries index lastIndex + 1, which is outside
                                        // indices, so saving appends it. An existing rule is
                                        // replaced in place at its own index.
                                        if (index in indices) {
                                            this[index] = item
                                        } else {
                                            add(item)
                                        }
                                    }.toList(),
                                )
                                editItem = null
                            },
                        ) {
                            Icon(imageVector = Icons.Default.Save, contentDescription = null)
                        }
                    }
                }
            },
            title = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(strings.get(UiString.FormatRules))
                    if (editItem == null) {
                        IconButton(
                            onClick = {
                                val newId = rules.maxByOrNull { it.id }?.let { it.id + 1 } ?: 0L
                                editItem = EditFormatRule(
                                    rules.lastIndex + 1,
                                    getNewRule(newId),
                                    true,
                                )
                            },
                        ) {
                            Icon(imageVector = Icons.Default.Add, contentDescription = null)
                        }
                    }
                }
            },
            text = {
                editItem?.let { (index, rule) ->
                    val tabs = remember { RuleTab.entries.map { TabData(it, it.uiString) } }
                    // This selection is remembered inside the editor branch, so it restarts on the
                    // design tab each time the editor opens.
                    var currentTab: RuleTab by remember { mutableStateOf(RuleTab.DESIGN) }
                    FormatDialogTabRow(
                        selectedTab = currentTab,
                        onTabSelected = { currentTab = it },
                        tabs = tabs,
                        modifier = Modifier.fillMaxSize(),
                        isScrollable = false,
                        { item, selected, updateTab ->
                            Tab(
                                selected = selected,
                                onClick = updateTab,
                                text = {
                                    Text(
                                        text = strings.get(item.data),
                                        modifier = Modifier.padding(end = 8.dp, top = 4.dp),
                                        maxLines = 1,
                                    )
                                },
                            )
                        },
                    ) {
                        when (currentTab) {
                            RuleTab.DESIGN -> {
                                FormatDialogDesignTab(
                                    rule = rule,
                                    onRuleChanged = { editItem = EditFormatRule(index, it) },
                                    strings = strings,
                                )
                            }

                            RuleTab.CONDITION -> {
                                FormatDialogConditionTab(
                                    rule = rule,
                                    getTitle = getTitle,
                                    filters = filters,
                                    onRuleChanged = { editItem = EditFormatRule(index, it) },
                                    strings = strings,
                                )
                            }

                            RuleTab.FIELD -> {
                                FormatDialogFieldTab(
                                    rule = rule,
                                    entries = entries,
                                    getTitle = getTitle,
                                    onRuleChanged = { editItem = EditFormatRule(index, it) },
                                )
                            }
                        }
                    }
                } ?: run {
                    var draggedItemIndex: Int? by remember { mutableStateOf(null) }
                    // This local copy is what drag-and-drop mutates, so rows move at once without
                    // waiting for the caller. It is reset from rules only when key changes, so
                    // callers must change key to push an outside list into it.
                    var rulesState by remember(key) { mutableStateOf(rules) }

                    // Report reordered rules back to the caller
                    LaunchedEffect(key) {
                        // drop(1) skips the value already current when collection starts, so only
                        // a real reorder calls onRulesChanged, never the first composition. The
                        // effect is keyed on key alone, so a new rules list with the same key is
                        // not picked up.
                        snapshotFlow { rulesState }.drop(1).collect { onRulesChanged(it) }
                    }

                    val state = rememberReorderableLazyListState(lazyListState) { from, to ->
                        rulesState = rulesState.toMutableList().apply { add(to.index, removeAt(from.index)) }
                    }

                    Box {
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth(),
                            state = lazyListState,
                        ) {
                            // Rows are keyed by rule id, so duplicate ids would break both the
                            // list and reordering.
                            itemsIndexed(rulesState, key = { _, item -> item.id }) { index, item ->
                                ReorderableItem(state, key = item.id) { _ ->
                                    val highlighted = draggedItemIndex == index || itemCopyIndex == index
                                    val background =
                                        if (highlighted) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .background(background)
                                            .clickable { editItem = EditFormatRule(index, item) }
                                            .padding(8.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(
                                            text = buildRuleTitle(item, getTitle, filters, strings),
                                            color = if (highlighted) background.contrastColor() else Color.Unspecified,
                                            modifier = Modifier.weight(1f),
                                        )
                                        Icon(
                                            imageVector = Icons.Default.DragHandle,
                                            contentDescription = null,
                                            modifier = Modifier.draggableHandle(
                                                onDragStarted = { draggedItemIndex = index },
                                                onDragStopped = { draggedItemIndex = null },
                                            ),
                                        )
                                    }
                                }
                            }
                        }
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
}

/**
 * Determine if text on top of this color should be black or white
 */
private fun Color.contrastColor(): Color {
    // Weighted sum of the 0..1 channels with weights 0.299, 0.587 and 0.114. Pure white gives 1.0,
    // so black text; pure blue gives 0.114, so white text. Alpha is ignored.
    val luminance = (0.299 * red + 0.587 * green + 0.114 * blue)
    return if (luminance > 0.5) Color.Black else Color.White
}

@Composable
private fun <E : Enum<E>, FILTER> buildRuleTitle(
    rule: TableFormatRule<E, FILTER>,
    getFieldTitle: @Composable (E) -> String,
    filtersProvider: (TableFormatRule<E, FILTER>, (TableFormatRule<E, FILTER>) -> Unit) -> List<FormatFilterData<E>>,
    strings: StringProvider,
): String {
    // The remembered no-op callback keeps filter data read-only here and gives the same lambda on
    // every recomposition. Filters that return no header title are left out.
    val conditionStrings = filtersProvider(rule, remember { { _: TableFormatRule<E, FILTER> -> } }).mapNotNull { filter ->
        buildFilterHeaderTitle(filter, strings)?.let { "${getFieldTitle(filter.field)} $it" }
    }

    val parts = buildList {
        if (conditionStrings.isNotEmpty()) add(conditionStrings.joinToString(separator = " • "))
    }

    // A rule with no conditions that give a title is labelled as always applying.
    return if (parts.isNotEmpty()) parts.joinToString(" • ") else strings.get(UiString.FormatAlwaysApply)
}
