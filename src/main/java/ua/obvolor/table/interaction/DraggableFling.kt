/*
 * Flings a table that scrolls horizontally through a ScrollState and vertically through a
 * LazyListState. Nested-scroll ancestors get the first share of the velocity. What remains drives
 * a decay animation on each axis at the same time, and the post-fling call follows once both have
 * ended.
 */
package ua.obvolor.table.interaction

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun draggableFling(
    nestedScrollDispatcher: NestedScrollDispatcher,
    initialVelocity: Velocity,
    decay: DecayAnimationSpec<Float>,
    horizontalState: ScrollState,
    verticalState: LazyListState,
) {
    val velocityLeft = nestedScrollDispatcher.dispatchPreFling(initialVelocity)
    // dispatchPreFling returns the velocity the ancestors consumed, so this is what remains; for
    // example, x 1000 with 200 consumed leaves 800.
    val filteredVelocity =
        Velocity(
            x = initialVelocity.x - velocityLeft.x,
            y = initialVelocity.y - velocityLeft.y,
        )
    // Runs the decay fling on both axes and waits for both to finish
    coroutineScope {
        launch {
            horizontalState.scroll {
                var lastValue = 0f
                // The velocity is negated because finger motion and scroll offset run in opposite
                // directions; the animation value is a running total that starts at 0.
                AnimationState(initialValue = 0f, initialVelocity = -filteredVelocity.x)
                    .animateDecay(decay) {
                        // scrollBy takes a step, not a total, so values 0, 12.5 and 20 become
                        // steps of 12.5 and 7.5.
                        val delta = value - lastValue
                        lastValue = value
                        scrollBy(delta)
                    }
            }
        }
        launch {
            verticalState.scroll {
                var lastValue = 0f
                AnimationState(initialValue = 0f, initialVelocity = -filteredVelocity.y)
                    .animateDecay(decay) {
                        val delta = value - lastValue
                        lastValue = value
                        scrollBy(delta)
                    }
            }
        }
    }
    // The whole filtered velocity is reported as consumed, with nothing left over.
    nestedScrollDispatcher.dispatchPostFling(filteredVelocity, Velocity.Zero)
}
