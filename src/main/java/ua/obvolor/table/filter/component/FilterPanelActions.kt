package ua.obvolor.table.filter.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * The buttons under a filter editor: close, clear and, unless filters apply automatically, apply.
 * Apply sends the edit and closes the panel.
 *
 * @param isApplyEnabled false while the edit cannot be applied, such as a range whose ends are
 * out of order
 */
@Composable
public fun FilterPanelActions(
    autoApplyFilters: Boolean,
    applyFilter: () -> Unit,
    clearFilter: () -> Unit,
    onClose: () -> Unit,
    strings: StringProvider,
    isApplyEnabled: Boolean = true,
) {
    // spacedBy with Alignment.End packs the buttons against the right edge with 8dp gaps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Close only calls onClose. An edit that was not applied is not sent.
        IconButton(onClick = onClose) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
        // Clear is shown in both modes and is never disabled.
        TextButton(onClick = clearFilter) {
            Text(strings[UiString.FilterClear])
        }
        // With auto-apply there is no Apply button, because edits are sent as they change.
        if (!autoApplyFilters) {
            // isApplyEnabled disables only this button. Close and clear stay usable while the edit
            // is invalid.
            Button(
                onClick = {
                    applyFilter()
                    onClose()
                },
                enabled = isApplyEnabled,
            ) {
                Text(strings[UiString.FilterApply])
            }
        }
    }
}
