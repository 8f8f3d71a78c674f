package app.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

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
        // Calling this without a Job in the context fails at once with an error.
        val job = coroutineContext[Job] ?: error("when[State] methods should have a parent job")
        val dispatcher = PausingDispatcher()
        val controller = LifecycleController(this@whenStateAtLeast, minState, dispatcher.dispatchQueue, job)
        try {
            withContext(dispatcher) {
                block()
            }
        } finally {
            // Runs in finally, so the controller is finished even if the block throws or is
            // cancelled.
            controller.finish()
        }
    }
}
