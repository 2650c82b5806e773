/*
 * Pairs a tab key, matched by equality against the selected item, with its data.
 */
package ua.obvolor.table.format.component

internal data class TabData<E, T>(val type: E, val data: T)
