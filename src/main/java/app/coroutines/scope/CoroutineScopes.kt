package app.coroutines.scope

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine contexts the app runs on: the main thread, and a pool for blocking work.
 */
object CoroutineScopes {
    val scope: CoroutineContext = Dispatchers.Main
    val backgroundContext: CoroutineContext = Dispatchers.IO
    val backgroundScope: CoroutineContext = backgroundContext
}
