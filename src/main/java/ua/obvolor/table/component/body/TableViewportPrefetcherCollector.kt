/*
 * Copies each emitted pair into two Compose states: the first value is the viewport height in
 * pixels and the second is the start index.
 */
package ua.obvolor.table.component.body

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class TableViewportPrefetcherCollector(
    private val viewportHeightPxState: MutableState<Int>,
    private val startIndexState: MutableState<Int>,
) : FlowCollector<Pair<Int, Int>> {
    /**
     * Writes height before index on each emission.
     */
    override suspend fun emit(value: Pair<Int, Int>) {
        viewportHeightPxState.value = value.first
        startIndexState.value = value.second
    }
}
