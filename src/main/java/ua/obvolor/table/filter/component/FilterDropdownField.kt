package ua.obvolor.table.filter.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A dropdown that picks one of [options], such as a filter's constraint; a typed
 * [FilterDropdownAnyField] in single-select mode.
 *
 * @param value the option shown in the field
 * @param getDisplayText the label of an option
 */
@Suppress("UNCHECKED_CAST")
@Composable
public fun <T : Any> FilterDropdownField(
    value: T,
    options: List<T>,
    onValueChange: (T) -> Unit,
    getDisplayText: @Composable (T) -> String,
) {
    // No placeholder is passed because value is never null. The casts back to T hold because every
    // item comes from options.
    FilterDropdownAnyField(
        currentValue = value,
        getTitle = { getDisplayText(this as T) },
        values = options,
        onClick = { onValueChange(it as T) },
        modifier = Modifier.fillMaxWidth(),
    )
}
