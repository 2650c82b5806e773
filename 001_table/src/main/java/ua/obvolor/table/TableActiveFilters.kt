package ua.obvolor.table

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.DefaultStrings
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * A row of \"active filter chips\" that reflects the current [TableState].
 * - Shows one chip per column that currently has any filter values
 * - Label is built depending on [TableFilterType] via exhaustive when
 * - Clicking a chip clears that column's filter
 * - Optional "Clear all" chip resets all filters
 *
 * Localization uses [StringProvider] and [UiString] + constraint mapping.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
fun <T, C> TableActiveFilters(
    columns: List<ColumnSpec<T, C>>,
    state: TableState<C>,
    strings: StringProvider = DefaultStrings,
    modifier: Modifier = Modifier,
    includeClearAllChip: Boolean = true,
) {
    // Map for quick lookup of columns by key
    val keyToSpec = remember(columns) { columns.associateBy { it.key } }

    // Determine active filters by reading state.filters
    val activeFilters = state.filters
        .filter { (_, tfs) -> !tfs.values.isNullOrEmpty() }
        .toList()

    // Nothing is emitted when no column has values, so the Clear all chip never appears alone.
    if (activeFilters.isEmpty()) return

    Row(
        modifier = modifier.padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (includeClearAllChip) {
            val onClearAll: () -> Unit =
                remember(activeFilters, keyToSpec, state) {
                    {
                        // Clears only the columns captured when the lambda was remembered; the key
                        // includes activeFilters, so it is rebuilt whenever that list changes.
                        activeFilters.forEach { (col, _) ->
                            val ft = keyToSpec[col]?.filter
                            // Reset keeps the column's first allowed constraint, falling back to
                            // EQUALS, so a cleared filter keeps a valid constraint with null
                            // values.
                            val constraint = ft?.constraints?.firstOrNull() ?: FilterConstraint.EQUALS
                            state.setFilter(col, TableFilterState(constraint, null))
                        }
                    }
                }

            InputChip(
                selected = true,
                onClick = onClearAll,
                label = { Text(strings.get(UiString.FilterClear)) },
                modifier = Modifier.padding(vertical = 4.dp),
                trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
            )
        }

        activeFilters.forEach { (col, tfs) ->
            val spec = keyToSpec[col]
            // Columns missing from the spec list fall back to the key's toString as title, though
            // they also get no chip since their filter type is null.
            val title = spec?.title?.invoke() ?: col.toString()
            val ft = spec?.filter

            // Columns without a filter type get no chip
            val text = ft?.let {
                buildFilterChipTextUnsafe(
                    filterType = it,
                    state = tfs,
                    strings = strings,
                )
            }

            // A column with values but an unrecognised filter type, or a label builder returning
            // null, gets no chip, yet Clear all still resets it.
            if (text != null) {
                val onClick: () -> Unit =
                    remember(spec, state, col) {
                        {
                            // Clear: set empty values with first allowed constraint or EQUALS
                            val constraint = spec?.filter?.constraints?.firstOrNull() ?: FilterConstraint.EQUALS
                            state.setFilter(col, TableFilterState(constraint, null))
                        }
                    }

                InputChip(
                    selected = true,
                    onClick = onClick,
                    label = { Text("$title: $text") },
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                    trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
                )
            }
        }
    }
}

/**
 * Exhaustive builder for chip label depending on filter type.
 * Returns null when filter state is effectively empty.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
private fun buildFilterChipTextUnsafe(
    filterType: TableFilterType<*>,
    state: TableFilterState<*>,
    strings: StringProvider,
): String? = when (filterType) {
    is TableFilterType.TextTableFilter -> {
        // Without a constraint there is nothing to prefix the value with, so the chip is skipped.
        val constraint = state.constraint ?: return null
        // A blank first value counts as no filter, so the column gets no chip even though its
        // values list is non-empty.
        val value = (state.values?.firstOrNull() as String?)?.takeIf { it.isNotBlank() } ?: return null
        "${strings.get(constraint.toUiString())} \"$value\""
    }

    is TableFilterType.NumberTableFilter -> {
        val constraint = state.constraint ?: return null
        val values = state.values ?: emptyList()
        // BETWEEN shows both bounds only once two values exist; with fewer it falls back to the
        // single-value label, e.g. values [5] gives "between 5".
        if (constraint == FilterConstraint.BETWEEN && values.size >= 2) {
            val a = values[0]
            val b = values[1]
            "${strings.get(constraint.toUiString())} $a - $b"
        } else {
            val v = values.firstOrNull() ?: return null
            "${strings.get(constraint.toUiString())} $v"
        }
    }

    is TableFilterType.BooleanTableFilter -> {
        // Boolean labels ignore the stored constraint and always render as EQUALS plus the true or
        // false title.
        val v = (state.values?.firstOrNull() as Boolean?) ?: return null
        val title = if (v) strings.get(UiString.BooleanTrueTitle) else strings.get(UiString.BooleanFalseTitle)
        "${strings.get(FilterConstraint.EQUALS.toUiString())} $title"
    }

    is TableFilterType.EnumTableFilter -> {
        val constraint = state.constraint ?: return null
        val values = state.values ?: return null
        when (constraint) {
            FilterConstraint.EQUALS -> {
                // EQUALS needs exactly one enum value; an empty list, two values or a non-enum
                // first value yields null and so no chip.
                val e = values.singleOrNull() as? Enum<*> ?: return null
                @Suppress("UNCHECKED_CAST")
                val t = (filterType as TableFilterType.EnumTableFilter<Enum<*>>).getTitle(e)
                "${strings.get(constraint.toUiString())} $t"
            }

            FilterConstraint.IN, FilterConstraint.NOT_IN -> {
                if (values.isEmpty()) return null
                @Suppress("UNCHECKED_CAST")
                val titles = values.mapNotNull { it as? Enum<*> }
                    .map { (filterType as TableFilterType.EnumTableFilter<Enum<*>>).getTitle(it) }
                "${strings.get(constraint.toUiString())} ${titles.joinToString(", ")}"
            }

            else -> {
                // Other constraints on an enum filter produce no label, so that column gets no
                // chip even though its values are non-empty.
                null
            }
        }
    }

    is TableFilterType.DateTableFilter -> {
        val constraint = state.constraint ?: return null
        val d = state.values?.firstOrNull() as LocalDate? ?: return null
        "${strings.get(constraint.toUiString())} $d"
    }
}
