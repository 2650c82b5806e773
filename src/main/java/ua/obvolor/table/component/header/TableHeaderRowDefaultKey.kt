/*
 * Returns a key function that ignores its argument and always gives null.
 */
package ua.obvolor.table.component.header

@Suppress("FunctionName")
internal fun TableHeaderRowDefaultKey(): (Any?) -> Any? = { null }
