/*
 * Sets the shared horizontal offset state to zero and ignores the passed value.
 */
package ua.obvolor.table.component

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ResetOffsetX(
    private val offsetX: MutableState<Float>,
) {
    suspend operator fun CoroutineScope.invoke(value: Float) {
        offsetX.value = 0f
    }
}
