/*
 * Draws a row of tabs above a content slot, turning each TabData entry into a tab through the
 * caller's createTab. A tab is marked selected when its type equals currentItem, and a click
 * reports that type through onClick. The caller keeps the selection, and the selected index is
 * worked out again on each composition.
 */
package ua.obvolor.table.format.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun <E, T> FormatDialogTabRow(
    currentItem: E,
    onClick: (E) -> Unit,
    list: List<TabData<E, T>>,
    modifier: Modifier = Modifier,
    isScrollable: Boolean = false,
    createTab: @Composable (TabData<E, T>, Boolean, () -> Unit) -> Unit,
    content: @Composable () -> Unit,
) {
    Column(modifier = modifier) {
        Surface {
            // The match uses equals, so if two entries share a type, the first one counts as
            // selected.
            val selectedTabIndex = list.indexOfFirst { it.type == currentItem }

            val tabsContent: @Composable () -> Unit = {
                list.forEachIndexed { index, tab ->
                    createTab(
                        tab,
                        index == selectedTabIndex,
                        {
                            // The lambda captures tab, so each tab reports its own type and not
                            // the currently selected one.
                            onClick(tab.type)
                        },
                    )
                }
            }
            // Both branches get the same index, tabs and transparent container, so the enclosing
            // Surface's colour shows through. Only the scrolling differs.
            if (isScrollable) {
                ScrollableTabRow(
                    selectedTabIndex = selectedTabIndex,
                    containerColor = Color.Transparent,
                    tabs = tabsContent,
                )
            } else {
                TabRow(
                    selectedTabIndex = selectedTabIndex,
                    containerColor = Color.Transparent,
                    tabs = tabsContent,
                )
            }
        }

        // The caller's modifier sizes and pads the Column alone; the content box lies inside it.
        Box {
            content()
        }
    }
}
