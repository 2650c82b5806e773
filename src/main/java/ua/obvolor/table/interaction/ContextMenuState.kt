package ua.obvolor.table.interaction

import androidx.compose.ui.geometry.Offset

/**
 * Holds the immutable state required to render a context-menu at a desired position for a given
 * [item].
 *
 * @param T item type bound to the menu
 * @property visible whether the menu is currently visible
 * @property position desired placement of the menu in Compose coordinates
 * @property item item for which the menu is opened
 */
data class ContextMenuState<T>(
    val visible: Boolean = false,
    val position: Offset = Offset.Zero,
    val item: T? = null,
)
