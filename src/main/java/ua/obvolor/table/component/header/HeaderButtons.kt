package ua.obvolor.table.component.header

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ua.obvolor.table.component.InfoIconContent
import ua.obvolor.table.component.TableHeaderIcons
import ua.obvolor.table.data.SortOrder

/**
 * The header's sort button, showing [currentOrder]; nothing for a column that is not sortable,
 * nor for an unsorted one when [hideWhenNotSorted].
 */
@Composable
internal fun SortButton(
    sortable: Boolean,
    currentOrder: SortOrder?,
    icons: TableHeaderIcons,
    onClick: () -> Unit,
    hideWhenNotSorted: Boolean,
) {
    // When hideWhenNotSorted is false, a sortable but unsorted column still shows the neutral
    // icon, so sorting can be started from the button.
    if (!sortable || (hideWhenNotSorted && currentOrder == null)) return
    IconButton(onClick = onClick, modifier = Modifier.size(24.dp)) {
        Icon(
            imageVector = when (currentOrder) {
                SortOrder.ASCENDING -> icons.sortAscending
                SortOrder.DESCENDING -> icons.sortDescending
                null -> icons.sortNone
            },
            contentDescription = currentOrder?.name ?: "Sort",
            modifier = Modifier.size(16.dp),
        )
    }
}

/**
 * The header's filter button: a click opens the column's filter panel, or closes it when
 * [expanded]; nothing for a column without a filter.
 */
@Composable
internal fun FilterButton(
    hasFilter: Boolean,
    isActive: Boolean,
    icons: TableHeaderIcons,
    expanded: Boolean,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    if (!hasFilter) return
    // While the panel is open, the same button closes it instead of asking to open it again.
    IconButton(onClick = if (expanded) onDismiss else onClick, modifier = Modifier.size(24.dp)) {
        InfoIconContent(isActive, icons)
    }
}
