/*
 * Adds drag-to-scroll with fling to a table that scrolls horizontally through a ScrollState and
 * vertically through a LazyListState. The modifier chain installs the nested scroll connection and
 * dispatcher first, then an optional drag handler, then horizontal scrolling. While dragging, each
 * movement is applied straight to both states and reported to the dispatcher as post-scroll. On
 * release, the tracked velocity is offered to the parent as pre-fling, the rest decays per axis
 * through animateFlingAxis, and a post-fling is reported. The drag callbacks share the fling job
 * so that a new drag can cancel it.
 */
package ua.obvolor.table.interaction

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

internal fun Modifier.draggableTable(
    horizontalState: ScrollState,
    verticalState: LazyListState,
    blockParentScrollConnection: NestedScrollConnection,
    nestedScrollDispatcher: NestedScrollDispatcher,
    enableScrolling: Boolean,
    enableDragToScroll: Boolean,
    coroutineScope: CoroutineScope,
): Modifier = this
    .nestedScroll(blockParentScrollConnection, nestedScrollDispatcher)
    .let { baseModifier ->
        if (enableDragToScroll) {
            // Keyed on both states, so the whole gesture block restarts, with a fresh tracker and
            // no fling job, whenever either state instance changes.
            baseModifier.pointerInput(horizontalState, verticalState) {
                val decay: DecayAnimationSpec<Float> = exponentialDecay()
                var velocityTracker: VelocityTracker? = null
                // The running fling, cancelled when a new drag starts so it stops scrolling under
                // the finger.
                var flingJob: Job? = null

                // The tracker exists only between drag start and drag end or cancel, so a
                // cancelled drag never launches a fling.
                detectDragGestures(
                    onDragStart = {
                        flingJob?.cancel()
                        velocityTracker = VelocityTracker()
                    },
                    onDragEnd = {
                        val tracker = velocityTracker
                        velocityTracker = null
                        if (tracker != null) {
                            val v = tracker.calculateVelocity()
                            val initialVelocity = Velocity(v.x, v.y)
                            coroutineScope.launch {
                                // Stored so the next onDragStart can cancel it; cancelling this
                                // job also cancels both per-axis launches, since they are its
                                // children inside the nested coroutineScope.
                                flingJob = coroutineContext.job
                                // The parent gets the first claim on the velocity: with an initial
                                // (1000, -400) and a parent consuming (0, -400), available is
                                // (1000, 0), so only the horizontal axis moves.
                                val consumedByParent = nestedScrollDispatcher.dispatchPreFling(initialVelocity)
                                val available = initialVelocity - consumedByParent
                                // Fling both axes in parallel and wait for both to finish
                                coroutineScope {
                                    val jobX = launch {
                                        // Negated so content follows the finger: a leftward fling
                                        // has negative x velocity, which becomes a positive,
                                        // forward scroll delta.
                                        animateFlingAxis(available.x, decay) { horizontalState.dispatchRawDelta(-it) }
                                    }
                                    val jobY = launch {
                                        animateFlingAxis(available.y, decay) { verticalState.dispatchRawDelta(-it) }
                                    }
                                    jobX.join()
                                    jobY.join()
                                }
                                // All available velocity is reported as consumed, with none left
                                // over.
                                nestedScrollDispatcher.dispatchPostFling(available, Velocity.Zero)
                            }
                        }
                    },
                    onDragCancel = {
                        velocityTracker = null
                    },
                ) { change, dragAmount ->
                    velocityTracker?.addPosition(change.uptimeMillis, change.position)
                    // Consuming the change keeps other pointer handlers from acting on it.
                    change.consume()
                    // Zero axes are skipped so no empty delta reaches a state, and the full drag
                    // amount is counted as consumed on each moving axis.
                    val consumedX = if (dragAmount.x != 0f) {
                        horizontalState.dispatchRawDelta(-dragAmount.x)
                        dragAmount.x
                    } else {
                        0f
                    }
                    val consumedY = if (dragAmount.y != 0f) {
                        verticalState.dispatchRawDelta(-dragAmount.y)
                        dragAmount.y
                    } else {
                        0f
                    }
                    nestedScrollDispatcher
                        .dispatchPostScroll(
                            Offset(consumedX, consumedY),
                            Offset.Zero,
                            NestedScrollSource.UserInput,
                        )
                    // Any leftover is not reported as available
                }
            }
        } else {
            // Without drag-to-scroll only nested scroll and the built-in horizontal scroll remain.
            baseModifier
        }
    }
    .horizontalScroll(horizontalState, enableScrolling)

/**
 * The decay runs from 0, so value is the total distance flown; each frame applies only the change
 * since the previous frame, e.g. values 12 then 21 apply 12 then 9.
 */
private suspend fun animateFlingAxis(
    initialVelocity: Float,
    decay: DecayAnimationSpec<Float>,
    applyDelta: (Float) -> Unit,
) {
    var lastValue = 0f
    AnimationState(initialValue = 0f, initialVelocity = initialVelocity)
        .animateDecay(decay) {
            val delta = value - lastValue
            lastValue = value
            if (delta != 0f) applyDelta(delta)
        }
}
