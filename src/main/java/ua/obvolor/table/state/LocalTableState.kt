package ua.obvolor.table.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The state of the table being composed; the table provides it to all its parts.
 */
public val LocalTableState: ProvidableCompositionLocal<TableState<*>> =
    staticCompositionLocalOf { error("No TableState provided: compose inside a Table") }

/**
 * Reading this outside a provider throws the error from the default factory, because no state
 * exists to return.
 */
@Composable
public fun currentTableState(): TableState<*> = LocalTableState.current
