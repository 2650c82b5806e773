/*
 * Shows a centered tri-state checkbox as the quick filter for a boolean column. The external state
 * goes into rememberBooleanFilterState with auto-apply on and the given debounce. Changes come
 * back through a callback that tags them with the column spec. Each click cycles the value from
 * null to true to false and back to null, and null shows as indeterminate.
 */
package ua.obvolor.table.filter.component.fast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.filter.component.main.booleann.rememberBooleanFilterState
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.strings.StringProvider

@Composable
internal fun <T : Any, C, E> FastBooleanFilter(
    spec: ColumnSpec<T, C, E>,
    state: TableFilterState<Boolean>?,
    autoFilterDebounce: Long,
    strings: StringProvider,
    onChange: (ColumnSpec<T, C, E>, TableFilterState<*>?) -> Unit,
) {
    // Remembered per spec and onChange so the callback keeps its identity across recompositions
    // unless either input changes.
    val onStateChange =
        remember<(TableFilterState<Boolean>?) -> Unit>(spec, onChange) {
            { state -> onChange(spec, state) }
        }
    val booleanState =
        rememberBooleanFilterState(
            externalState = state,
            autoApply = true,
            debounceMs = autoFilterDebounce,
            onStateChange = onStateChange,
        )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        TriStateCheckbox(
            state =
                when (booleanState.value) {
                    true -> ToggleableState.On
                    false -> ToggleableState.Off
                    null -> ToggleableState.Indeterminate
                },
            onClick =
                remember(booleanState) {
                    {
                        // Example: an indeterminate box (null) becomes true on the first click,
                        // false on the next, then null again.
                        val newState =
                            when (booleanState.value) {
                                null -> true
                                true -> false
                                false -> null
                            }
                        booleanState.onValueChange(newState)
                    }
                },
        )
    }
}
