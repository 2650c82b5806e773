/*
 * Renders one cell of the fast-filter row: a fixed-width, centered box holding the inline filter
 * editor that matches the column's filter type, with vertical dividers around it depending on
 * pinning and settings. The current value is read from state.filters by spec.key and cast to the
 * state type that editor expects. Edits come back through onChange together with the column spec.
 * The text editor gets an empty TableFilterState when nothing is stored for the key. The boolean,
 * number, date, enum and custom editors get null in that case.
 */
package ua.obvolor.table.filter.component.fast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.datetime.LocalDate
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.state.PinnedColumnState
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

@Composable
internal fun <T : Any, C, E> FastFiltersRowCell(
    widthResolver: (C) -> Dp,
    spec: ColumnSpec<T, C, E>,
    pinnedState: PinnedColumnState,
    state: TableState<C>,
    filterType: TableFilterType<*>?,
    autoFilterDebounce: Long,
    strings: StringProvider,
    onChange: (ColumnSpec<T, C, E>, TableFilterState<*>?) -> Unit,
    tableData: E,
) {
    // The width is resolved from the column key, and the box below always takes it, even when no
    // editor is shown.
    val width = widthResolver(spec.key)
    Row {
        // Only the first right-pinned column draws a divider before its content, using the pinned
        // divider thickness rather than the regular one.
        if (pinnedState.isFirstRightPinned) {
            VerticalDivider(
                modifier = Modifier.fillMaxHeight(),
                thickness = state.dimensions.pinnedColumnDividerThickness,
            )
        }
        Box(
            modifier =
                Modifier
                    .width(width)
                    .fillMaxHeight(),
            contentAlignment = Alignment.Center,
        ) {
            when (filterType) {
                is TableFilterType.TextTableFilter -> {
                    // If nothing is stored for this key, or the stored value is not a
                    // TableFilterState, the fallback TableFilterState(null, null) is used, so the
                    // text editor never receives null.
                    FastTextFilter(
                        spec = spec,
                        state =
                            (state.filters[spec.key] as? TableFilterState<String?>)
                                ?: TableFilterState<String?>(null, null),
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.BooleanTableFilter -> {
                    // The safe cast yields null when no filter is stored for this column, which
                    // the boolean editor gets as its unset state.
                    FastBooleanFilter(
                        spec = spec,
                        state = state.filters[spec.key] as? TableFilterState<Boolean>,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.NumberTableFilter -> {
                    FastNumberFilter(
                        spec = spec,
                        state =
                            state.filters[spec.key] as TableFilterState<Number?>?,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.DateTableFilter -> {
                    FastDateFilter(
                        spec = spec,
                        state = state.filters[spec.key] as? TableFilterState<LocalDate>,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.EnumTableFilter<*> -> {
                    FastEnumFilter(
                        spec = spec,
                        state = state.filters[spec.key] as TableFilterState<Enum<*>?>?,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onChange = onChange,
                    )
                }

                is TableFilterType.CustomTableFilter<*, *> -> {
                    // Custom editors take a one-argument callback. The remembered lambda binds
                    // spec, so the editor reports only the new state. It stays the same instance
                    // across recompositions until onChange or spec changes. tableData is passed
                    // through unchanged.
                    @Suppress("UNCHECKED_CAST")
                    CustomFastFilter(
                        filter = filterType as TableFilterType.CustomTableFilter<Any, E>,
                        state = state.filters[spec.key] as? TableFilterState<Any>,
                        tableData = tableData,
                        onChange =
                            remember(onChange, spec) {
                                { filterState -> onChange(spec, filterState) }
                            },
                    )
                }

                // For a disabled or absent filter type the box stays empty, but it keeps its width
                // and height, so the row stays aligned.
                TableFilterType.DisabledTableFilter, null -> Unit
            }
        }
        // The first right-pinned column draws its own leading divider
        if (!pinnedState.isLastBeforeRightPinned) {
            // The last left-pinned column closes the left-pinned group with a divider of pinned
            // thickness after its cell.
            if (pinnedState.isLastLeftPinned) {
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    thickness = state.dimensions.pinnedColumnDividerThickness,
                )
            }
            // This is drawn in addition to any pinned divider, so a last left-pinned cell can show
            // two dividers. Both are skipped for the column just before the right-pinned group.
            if (state.settings.showVerticalDividers) {
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    thickness = state.dimensions.dividerThickness,
                )
            }
        }
    }
}
