/*
 * Defines how a UiString becomes display text during composition.
 */
package ua.obvolor.table.strings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

@Stable
interface StringProvider {

    @Composable
    operator fun get(uiString: UiString): String
}
