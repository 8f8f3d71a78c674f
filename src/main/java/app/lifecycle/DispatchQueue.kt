package app.lifecycle

import kotlinx.coroutines.Dispatchers
import java.util.ArrayDeque
import kotlin.coroutines.CoroutineContext

/**
 * Holds blocks while paused and runs them, in order, on the main thread once resumed. Starts
 * paused; after finish it runs whatever is queued at once.
 */
class DispatchQueue {
    private var paused = true
    private var finished = false
    private val queue = ArrayDeque<Runnable>()

    fun pause() {
        paused = true
    }

    fun resume() {
        if (!paused) return
        paused = false
        drain()
    }

    fun finish() {
        finished = true
        drain()
    }

    fun dispatch(context: CoroutineContext, block: Runnable) {
        val main = Dispatchers.Main.immediate
        if (main.isDispatchNeeded(context)) {
            main.dispatch(context) { enqueue(block) }
        } else {
            enqueue(block)
        }
    }

    private fun enqueue(block: Runnable) {
        queue.add(block)
        drain()
    }

    private fun drain() {
        while (finished || !paused) {
            queue.poll()?.run() ?: return
        }
    }
}
