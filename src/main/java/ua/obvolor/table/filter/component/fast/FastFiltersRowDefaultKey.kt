/*
 * Holds a key function that maps every item to null.
 */
package ua.obvolor.table.filter.component.fast

private val FastFiltersRowDefaultKey: (Any?) -> Any? = { null }
