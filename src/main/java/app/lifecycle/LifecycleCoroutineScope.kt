/*
 * launchWhenCreated starts a coroutine that runs its block through Lifecycle.whenCreated, so the
 * block runs on a pausing dispatcher tied to the CREATED state.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class LifecycleCoroutineScope : CoroutineScope {
    abstract val lifecycle: Lifecycle

    fun launchWhenCreated(block: suspend CoroutineScope.() -> Unit): Job =
        launch { lifecycle.whenCreated(block) }
}
