package ua.obvolor.table

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isActive
import ua.obvolor.table.filter.data.isNullCheck
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.DefaultStrings
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * A row of \"active filter chips\" that reflects the current [TableState].
 * - Shows one chip per column whose filter is active
 * - Label is built depending on [TableFilterType] via exhaustive when
 * - Clicking a chip clears that column's filter
 * - Optional "Clear all" chip resets all filters
 *
 * Localization uses [StringProvider] and [UiString] + constraint mapping.
 */
@Composable
public fun <T, C, E> TableActiveFilters(
    columns: ImmutableList<ColumnSpec<T, C, E>>,
    state: TableState<C>,
    strings: StringProvider = DefaultStrings,
    modifier: Modifier = Modifier,
    includeClearAllChip: Boolean = true,
) {
    // Map for quick lookup of columns by key
    // Rebuilt only when the column list instance changes; a key with no matching column gets a
    // null spec below.
    val keyToSpec = remember(columns) { columns.associateBy { it.key } }
    // Only active filters become chips; when none are active nothing is drawn, including the
    // clear-all chip and the arrows.
    val activeFilters = state.filters.filter { (_, fs) -> fs.isActive }.toList()
    if (activeFilters.isEmpty()) return

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (includeClearAllChip) {
            InputChip(
                selected = true,
                onClick = {
                    activeFilters.forEach { (key, _) ->
                        val spec = keyToSpec[key]
                        // Clearing resets each filter to its first declared constraint with no
                        // values, falling back to EQUALS when the spec is unknown or declares
                        // none, so the filter stops counting as active.
                        val defaultConstraint = spec?.filter?.constraints?.firstOrNull() ?: FilterConstraint.EQUALS
                        state.setFilter(key, TableFilterState(defaultConstraint, null))
                    }
                },
                label = { Text(strings.get(UiString.FilterClear)) },
                modifier = Modifier.padding(vertical = 4.dp).padding(end = 4.dp),
                trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
            )
        }

        // Both arrows stay visible whenever the row can scroll either way, so the layout does not
        // shift, and each is disabled at its own end.
        AnimatedVisibility(visible = listState.canScrollBackward || listState.canScrollForward) {
            IconButton(
                onClick = {
                    scope.launch {
                        // Steps back one item from the first visible one, clamped at zero so the
                        // index is never negative.
                        listState.animateScrollToItem((listState.firstVisibleItemIndex - 1).coerceAtLeast(0))
                    }
                },
                modifier = Modifier.padding(end = 4.dp),
                enabled = listState.canScrollBackward,
                content = {
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                        contentDescription = null
                    )
                }
            )
        }

        LazyRow(
            modifier = Modifier.weight(1f),
            state = listState,
            verticalAlignment = Alignment.CenterVertically
        ) {
            activeFilters.forEach { (key, fs) ->
                item {
                    val spec = keyToSpec[key]
                    // Falls back to the key's toString when the column is unknown or has no title.
                    val title: String = spec?.title?.invoke() ?: key.toString()
                    val type = spec?.filter
                    // A null chip text means the filter has no displayable value, so no chip is
                    // drawn even though the filter counts as active; its key is still an item in
                    // the row.
                    // Columns without a filter type get no chip
                    val chipText = type?.let { buildFilterChipTextUnsafe(it, fs, strings) }
                    if (chipText != null) {
                        InputChip(
                            selected = true,
                            onClick = {
                                // Clear: set empty values with first allowed constraint or EQUALS
                                val defaultConstraint = spec!!.filter.constraints.firstOrNull() ?: FilterConstraint.EQUALS
                                state.setFilter(key, TableFilterState(defaultConstraint, null))
                            },
                            label = { Text("$title: $chipText") },
                            modifier = Modifier.padding(vertical = 4.dp, horizontal = 4.dp),
                            trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
                        )
                    }
                }
            }
        }

        AnimatedVisibility(visible = listState.canScrollBackward || listState.canScrollForward) {
            IconButton(
                onClick = {
                    scope.launch {
                        // Steps forward one item, clamped to the last filter index; with a single
                        // filter this stays at zero.
                        listState.animateScrollToItem(
                            (listState.firstVisibleItemIndex + 1).coerceAtMost(activeFilters.lastIndex)
                        )
                    }
                },
                modifier = Modifier.padding(start = 4.dp),
                enabled = listState.canScrollForward,
                content = {
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null
                    )
                }
            )
        }
    }
}
