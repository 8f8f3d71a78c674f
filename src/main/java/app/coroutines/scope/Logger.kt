package app.coroutines.scope

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends each message to every planted tree. A Tree takes its tag from the caller's stack; a tag
 * given with tag() is used as it is.
 */
object Logger {
    enum class Priority { DEBUG, INFO, WARN, ERROR, ASSERT }

    abstract class LogTree {
        abstract fun log(priority: Priority, tag: String, message: String)
    }

    abstract class Tree : LogTree() {
        /** Frames of this tree's own tag methods above the logging call; an override adds its own. */
        open fun getStackTraceDepth(): Int = 1

        /** The simple class name of the first caller outside Logger. */
        open fun createStackElementTag(): String {
            val caller = Throwable().stackTrace.drop(getStackTraceDepth())
                .first { !it.className.startsWith(Logger::class.java.name) }
            return caller.className.substringAfterLast('.').substringBefore('$')
        }
    }

    class Tagged internal constructor(private val tag: String) {
        fun log(message: String) = dispatch(Priority.DEBUG, tag, message)
    }

    private val trees = CopyOnWriteArrayList<LogTree>()
    private val callerTag = object : Tree() {
        override fun log(priority: Priority, tag: String, message: String) = Unit
    }

    operator fun plusAssign(tree: LogTree) {
        trees += tree
    }

    @JvmStatic
    @JvmOverloads
    fun d(message: String, throwable: Throwable? = null) = dispatch(
        Priority.DEBUG, null,
        if (throwable == null) message else message + "\n" + throwable.stackTraceToString()
    )

    @JvmStatic
    fun tag(tag: String) = Tagged(tag)

    private fun dispatch(priority: Priority, tag: String?, message: String) {
        for (tree in trees) {
            tree.log(priority, tag ?: (tree as? Tree ?: callerTag).createStackElementTag(), message)
        }
    }
}
