/*
 * Routes Logger messages to android.util.Log, cutting long tags below Android N and printing each
 * message line by line in pieces of at most 4000 characters.
 */
package app.notification2

import android.os.Build
import android.util.Log
import app.coroutines.scope.Logger

class AndroidLogTree : Logger.Tree() {
    override fun getStackTraceDepth(): Int {
        return super.getStackTraceDepth() + 1
    }

    override fun createStackElementTag(): String {
        var tag = super.createStackElementTag()
        // Below N a 30-character tag keeps its first 23 characters; from N on it stays whole.
        if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tag = tag.substring(0, 23)
        }
        return tag
    }

    override fun log(priority: Logger.Priority, tag: String, message: String) {
        val priority = priority.toAndroidPriority()

        // Split by line, then ensure each line can fit into Log's maximum length.
        var i = 0
        val length = message.length
        // For "ab\ncd", "ab" prints, i skips the newline to 3, then "cd" prints. An empty message
        // logs nothing, and an empty line logs an empty string.
        while (i < length) {
            var newline = message.indexOf('\n', i)
            newline = if (newline != -1) newline else length
            do {
                // A 9000-character line goes out as 4000, 4000 and 1000.
                val end = minOf(newline, i + 4000)
                val part = message.substring(i, end)
                Log.println(priority, tag, part)
                i = end
            } while (i < newline)
            i++
        }
    }

    fun Logger.Priority.toAndroidPriority() = when(this) {
        Logger.Priority.DEBUG -> Log.DEBUG
        Logger.Priority.ASSERT -> Log.ASSERT
        Logger.Priority.ERROR -> Log.ERROR
        Logger.Priority.INFO -> Log.INFO
        Logger.Priority.WARN -> Log.WARN
    }
}
