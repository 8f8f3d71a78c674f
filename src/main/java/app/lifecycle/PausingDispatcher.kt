/*
 * Runs suspend blocks gated on a Lifecycle state. whenStateAtLeast moves to the immediate main
 * dispatcher and creates a PausingDispatcher. It then builds a LifecycleController over that
 * dispatcher's queue and the current Job, and runs the block on the dispatcher. The controller is
 * finished in finally, whether the block returns or throws.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

suspend fun <T> Lifecycle.whenCreated(
    block: suspend CoroutineScope.() -> T
) : T {
    return whenStateAtLeast(Lifecycle.State.CREATED, block)
}

suspend fun <T> Lifecycle.whenStateAtLeast(
    minState: Lifecycle.State,
    block: suspend CoroutineScope.() -> T
) : T {
    return withContext(Dispatchers.Main.immediate) {
        val job = coroutineContext[Job] ?: error("when[State] methods should have a parent job")
        val dispatcher = PausingDispatcher()
        val controller = LifecycleController(this@whenStateAtLeast, minState, dispatcher.dispatchQueue, job)
        try {
            withContext(dispatcher) {
                block()
            }
        } finally {
            controller.finish()
        }
    }
}

/**
 * Dispatches through its queue, so the block only runs while the controller lets the queue run.
 */
class PausingDispatcher : CoroutineDispatcher() {
    /**
     * Every dispatched block goes through this queue, and the controller built in whenStateAtLeast
     * receives the same queue.
     */
    val dispatchQueue = DispatchQueue()

    override fun dispatch(context: CoroutineContext, block: Runnable) = dispatchQueue.dispatch(context, block)
}
