package ua.obvolor.table.filter.component.fast

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.TableTextField
import ua.obvolor.table.component.TableTextFieldDefaults
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * Compact text filter for the fast-filter row: the typed text is sent after [autoFilterDebounce]
 * with the stored constraint, or the column's first one; blank text removes the filter.
 */
@Composable
internal fun <T : Any, C, E> FastTextFilter(
    spec: ColumnSpec<T, C, E>,
    state: TableFilterState<String?>,
    autoFilterDebounce: Long,
    strings: StringProvider,
    onChange: (ColumnSpec<T, C, E>, TableFilterState<*>?) -> Unit,
) {
    // Fallback order: the stored constraint, then the column's first one, then CONTAINS when the
    // column has no filter or lists no constraints.
    val constraint = state.constraint ?: spec.filter?.constraints?.firstOrNull() ?: FilterConstraint.CONTAINS
    val stored = state.values?.firstOrNull().orEmpty()
    // Keyed on the stored value, so a new value from outside replaces the field text and drops any
    // unsent edit.
    var text by remember(stored) { mutableStateOf(stored) }
    // Restarts on each edit, so only the last edit within the debounce is sent.
    LaunchedEffect(text) {
        // Text equal to the stored value is never sent, so the first composition and an outside
        // reset do not echo back.
        if (text == stored) return@LaunchedEffect
        delay(autoFilterDebounce)
        // Whitespace-only text counts as blank and removes the filter; other text is sent
        // untrimmed.
        onChange(spec, if (text.isBlank()) null else TableFilterState(constraint, listOf(text)))
    }
    TableTextField(
        value = text,
        onValueChange = { text = it },
        placeholder = { Text(strings[UiString.FilterSearchPlaceholder], maxLines = 1) },
        enableClearIcon = true,
        showBorder = false,
        fullPadding = TableTextFieldDefaults.reducedContentPadding(),
    )
}
