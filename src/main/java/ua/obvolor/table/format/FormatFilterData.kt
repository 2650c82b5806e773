package ua.obvolor.table.format

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import ua.obvolor.table.buildFilterChipTextUnsafe
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.strings.StringProvider

/**
 * Immutable data class representing filter state information for formatting purposes.
 *
 * Contains all necessary metadata to render and manage a filter control in the UI,
 * including the target field, filter type configuration, current state tracking,
 * and change handling logic.
 *
 * @param E Enum type representing available table columns/fields
 * @property field The target column/field this filter applies to
 * @property filterType Configuration defining the filter's type and behavior (e.g. boolean, string)
 * @property filterState Current state of the filter including constraint and values
 * @property onChange Callback function invoked when filter state changes
 */
@Immutable
data class FormatFilterData<E : Enum<E>>(
    val field: E,
    val filterType: TableFilterType<*>,
    val filterState: TableFilterState<*>,
    val onChange: (TableFilterState<*>) -> Unit,
)

/**
 * The text that describes the filter of [data] in a rule title and a filter header, such as
 * `Contains "abc"`, or null when the filter has nothing to show.
 */
@Composable
internal fun buildFilterHeaderTitle(
    data: FormatFilterData<*>,
    strings: StringProvider,
): String? = buildFilterChipTextUnsafe(data.filterType, data.filterState, strings)
