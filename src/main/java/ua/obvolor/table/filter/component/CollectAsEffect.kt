package ua.obvolor.table.filter.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.flow.Flow

/**
 * Collects this flow while the caller stays in the composition, calling [block] with each value.
 */
@Composable
public fun <T> Flow<T>.collectAsEffect(block: (T) -> Unit) {
    val currentBlock = rememberUpdatedState(block)
    // Collection is keyed on the flow only. A new block is picked up through currentBlock without
    // restarting collection.
    LaunchedEffect(this) {
        collect { currentBlock.value(it) }
    }
}
