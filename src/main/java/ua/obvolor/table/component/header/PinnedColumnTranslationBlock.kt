/*
 * A graphics-layer block that shifts drawn content horizontally by the pinned column state's
 * current translationX.
 */
package ua.obvolor.table.component.header

import androidx.compose.ui.graphics.GraphicsLayerScope
import ua.obvolor.table.state.PinnedColumnState

internal class PinnedColumnTranslationBlock(
    private val pinnedState: PinnedColumnState,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Reading the value inside the layer block lets a change be applied during the layer phase
        // rather than at composition.
        graphicsLayer.translationX = pinnedState.translationX
    }
}
