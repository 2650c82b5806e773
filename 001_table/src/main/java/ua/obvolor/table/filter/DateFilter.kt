package ua.obvolor.table.filter

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.strings.StringProvider

/**
 * UI component for date filtering.
 * 
 * Currently renders no content.
 * 
 * @param filter The filter configuration for this date column
 * @param state Current filter state
 * @param onClose Callback when filter popup is closed
 * @param strings String provider for localized text
 * @param autoApplyFilters Whether filter changes are applied automatically
 * @param autoFilterDebounce Debounce delay for automatic filter application
 * @param onChange Callback to notify of filter changes
 */
@Composable
fun DateFilter(
    filter: TableFilterType.DateTableFilter,
    state: TableFilterState<LocalDate>,
    onClose: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<LocalDate>) -> Unit,
) {
}
