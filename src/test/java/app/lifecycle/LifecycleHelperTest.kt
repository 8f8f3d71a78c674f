/*
 * Drives a hand-made LifecycleOwner through its states on Robolectric's main looper to check
 * whenStateAtLeast and LifecycleCoroutineScope.launchWhenCreated. twoSteps splits a block at a
 * channel receive, so a test can hold the block midway. It then moves the lifecycle and sees
 * whether the second step runs, waits or is cancelled. move sets the state and then idles the
 * looper, because state-driven resumes are dispatched to the main thread.
 */
package app.lifecycle

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.CoroutineContext

/** J14: blocks that run only while the lifecycle is at least a state. */
@RunWith(RobolectricTestRunner::class)
class LifecycleHelperTest {
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle() = registry
    }
    private val log = ArrayList<String>()
    /**
     * Unlimited capacity lets offer succeed at once; the value waits in the channel until a
     * running block receives it.
     */
    private val steps = Channel<Unit>(Channel.UNLIMITED)

    init {
        RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = stopKoin()

    private fun move(state: Lifecycle.State) {
        owner.registry.currentState = state
        shadowOf(Looper.getMainLooper()).idle()
    }

    private suspend fun CoroutineScope.twoSteps() {
        log += "first"
        steps.receive()
        log += "second"
    }

    @Test
    fun blocksRunOnlyAtTheirStatePauseBelowItAndCancelOnDestroy() {
        val job = GlobalScope.launch(Dispatchers.Main) {
            try {
                owner.lifecycle.whenStateAtLeast(Lifecycle.State.STARTED) { twoSteps() }
            } finally {
                log += "finished"
            }
        }
        move(Lifecycle.State.CREATED)
        assertEquals(emptyList<String>(), log)
        // STARTED reaches the threshold, so the block runs up to its receive.
        move(Lifecycle.State.STARTED)
        assertEquals(listOf("first"), log)
        move(Lifecycle.State.CREATED)
        // Back at CREATED the block is paused: the queued step is not taken even after idling, so
        // "second" is not logged.
        steps.offer(Unit)
        move(Lifecycle.State.CREATED)
        assertEquals(listOf("first"), log)
        // RESUMED is above STARTED, so the block resumes, takes the queued step and completes, and
        // its finally runs.
        move(Lifecycle.State.RESUMED)
        assertEquals(listOf("first", "second", "finished"), log)

        log.clear()
        val cancelled = GlobalScope.launch(Dispatchers.Main) {
            try {
                owner.lifecycle.whenStateAtLeast(Lifecycle.State.RESUMED) { twoSteps() }
            } finally {
                log += "finished"
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("first"), log)
        // DESTROYED cancels the block still waiting in receive; its finally still runs, so
        // "finished" follows "first".
        move(Lifecycle.State.DESTROYED)
        assertTrue(cancelled.isCancelled)
        assertEquals(listOf("first", "finished"), log)
        assertTrue(job.isCompleted)
    }

    @Test
    fun launchWhenCreatedWaitsForCreation() {
        // A new LifecycleRegistry starts at INITIALIZED, so the launched block must wait until
        // CREATED is reached.
        val scope = object : LifecycleCoroutineScope() {
            override val lifecycle = owner.lifecycle
            override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate
        }
        scope.launchWhenCreated { log += "created" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), log)
        move(Lifecycle.State.CREATED)
        assertEquals(listOf("created"), log)
    }
}
