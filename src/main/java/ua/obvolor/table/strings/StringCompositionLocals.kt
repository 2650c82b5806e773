/*
 * Supplies composables with the active StringProvider through a composition local, which defaults
 * to DefaultStrings.
 */
package ua.obvolor.table.strings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Static local: providing a new value recomposes the entire subtree.
 */
val LocalStringProvider: ProvidableCompositionLocal<StringProvider> =
    staticCompositionLocalOf<StringProvider> { DefaultStrings }

@Composable
fun currentStrings(): StringProvider = LocalStringProvider.current
