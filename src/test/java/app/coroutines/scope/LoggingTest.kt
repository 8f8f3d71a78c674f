/*
 * Checks the logger under Robolectric: fan-out and tagging to every tree, line splitting in the
 * Android tree, appending file loggers, and frame statistics gated by time, flag and thread.
 */
package app.coroutines.scope

import android.util.Log
import app.flutter.events.FileLogger
import app.notification2.AndroidLogTree
import app.stats.FrameStats
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** J13: logging to every planted tree, the Android and file trees, and frame statistics. */
@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A LogTree rather than a Tree, so Logger tags its messages through its own caller lookup,
     * which finds LoggingTest here.
     */
    private class Recorder : Logger.LogTree() {
        val lines = ArrayList<String>()
        override fun log(priority: Logger.Priority, tag: String, message: String) { lines += "$priority $tag: $message" }
    }

    init {
        // Touches the Robolectric application before each test body runs; the Koin lookups below
        // rely on a started global context.
        RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun everyTreeGetsEachMessageTaggedByItsCaller() {
        val first = Recorder().also { Logger += it }
        val second = Recorder().also { Logger += it }
        Logger.d("hello")
        Logger.tag("net").log("ok")
        assertEquals(listOf("DEBUG LoggingTest: hello", "DEBUG net: ok"), first.lines)
        assertEquals(first.lines, second.lines)
        assertTrue(GlobalContext.get().get<Logger.Tree>(named("defaultLogger")) is AndroidLogTree)
        assertTrue(GlobalContext.get().get<Logger.LogTree>(named("fileLogger")) is FileLogger)
    }

    @Test
    fun androidLogTreeSplitsLongMessagesAndKeepsEmptyLines() {
        Logger += AndroidLogTree()
        ShadowLog.clear()
        Logger.d("a".repeat(9000) + "\n\nend")
        val logs = ShadowLog.getLogsForTag("LoggingTest")
        // Each line is split on its own: the 9000 a's give 4000, 4000 and 1000, the blank line
        // stays as an empty entry, and end gives 3.
        assertEquals(listOf(4000, 4000, 1000, 0, 3), logs.map { it.msg.length })
        assertTrue(logs.all { it.type == Log.DEBUG })
    }

    @Test
    fun fileLoggersAppendSessionsAndTimestampedLines() {
        val file = folder.newFile("log.txt")
        FileLogger(file).log(Logger.Priority.INFO, "net", "ok")
        FileLogger(file).log(Logger.Priority.WARN, "ui", "shown")
        // "New session" opens each logger's part; then one timestamped line per message.
        val lines = file.readLines().filter { it.isNotEmpty() }.map { it.replace(Regex("^\\d\\d\\.\\d\\d\\.\\d\\d-\\d\\d:\\d\\d "), "<time> ") }
        // The second logger's lines follow the first's, so opening the file appends rather than
        // overwriting.
        assertEquals(listOf("New session", "<time> net: ok", "New session", "<time> ui: shown"), lines)
    }

    @Test
    fun frameStatsLogOncePerSecondWhileEnabledAndOnlyOnTheirThread() {
        val recorder = Recorder().also { Logger += it }
        FlagStore.setEnabled(true)
        val stats = FrameStats()
        // To 0.3 s into a second: the first call only notes the second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1300 - android.os.SystemClock.elapsedRealtime() % 1000))
        // Whatever the clock held, the advance lands 300 ms past a whole second: from 5100 ms it
        // adds 1200, reaching 6300.
        stats.logStats("FPS", "Camera", "draw")
        stats.recordSample(0, 2_000_000)
        stats.recordSample(0, 4_000_000)
        ShadowSystemClock.advanceBy(Duration.ofMillis(400))
        // At 0.7 s into the second it has not turned, so nothing is logged yet.
        stats.logStats("FPS", "Camera", "draw")
        assertTrue(recorder.lines.isEmpty())
        ShadowSystemClock.advanceBy(Duration.ofMillis(400))
        // At 1.1 s a new second has begun: two samples give FPS = 2, and 2,000,000 and 4,000,000
        // print as 2.00 and 4.00 ms, average 3.00.
        stats.logStats("FPS", "Camera", "draw")
        assertEquals(listOf("DEBUG FPS: Camera.FPS = 2", "DEBUG FPS:   Camera.draw avg=3.00ms (min=2.00 max=4.00)"), recorder.lines)

        FlagStore.setEnabled(false)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        stats.logStats("FPS", "Camera", "draw")
        // With the flag off nothing more is logged, even after two whole seconds.
        assertEquals(2, recorder.lines.size)
        FlagStore.setEnabled(true)
        var error: Throwable? = null
        // The same stats called from a new thread fail with this message, even with the flag back
        // on.
        Thread { error = runCatching { stats.logStats("FPS", "Camera") }.exceptionOrNull() }.apply { start(); join() }
        assertEquals("Wrong Thread !!!", error?.message)
    }
}
