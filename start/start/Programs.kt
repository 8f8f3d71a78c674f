// The two programs, each started under Robolectric by start/run (see README).
package start

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.res.Configuration
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.room.FenriroCapturer
import com.fenriro.fes.room.sdk.ui.VideoCallActivity
import com.opentok.android.SessionServer
import fenriro.flutter.video_conference.MainActivity
import io.flutter.embedding.engine.DartSide
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/** Runs the program class given as the first argument and exits with its outcome. */
fun main(args: Array<String>) {
    val result = JUnitCore().run(Class.forName(args[0]))
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Lets time pass, for the app's threads too, so that their work lands. */
private fun wait(host: Host, millis: Int) = repeat(millis / 20) {
    host.idle(Duration.ofMillis(20))
    Thread.sleep(20)
}

/** Prints the session server's streams, the view tree and a PNG of the window, then ends the activity. */
private fun finish(name: String, host: Host, controller: ActivityController<out Activity>) {
    SessionServer.streams.forEach { (sessionId, streams) ->
        streams.forEach { stream ->
            val publisher = stream.publisher
            val last = publisher.frames.lastOrNull()?.let { ", last ${it.width}x${it.height} rotation ${it.rotation}" + if (it.mirror) " mirrored" else "" }
            val effect = (publisher.capturer as? FenriroCapturer)?.let { ", effect ${it.pendingEffect ?: "none"}" } ?: ""
            println("stream $sessionId ${stream.name}: audio ${publisher.publishAudio}, video ${publisher.publishVideo}, ${publisher.frames.size} frames${last ?: ""}$effect")
        }
    }
    val activity = controller.get()
    if (activity.isFinishing) println("the activity has finished")
    println(Host.viewTree(activity.window.decorView))
    val png = File("target/$name.png")
    Host.savePng(activity, png)
    println("window: ${png.absolutePath}")
    controller.pause().stop().destroy()
    host.idle()
}

/**
 * Reads the user's (and in P1 the Dart side's) part from standard input, one command a line, and
 * prints the latest toast shown and the call notification whenever it is posted, changed or removed.
 */
private class Commands(private val host: Host, private val controller: ActivityController<out Activity>, private val dart: DartSide?) {
    private val app = RuntimeEnvironment.getApplication()
    private val activity get() = controller.get()
    private var sessionId = ""
    private var notification: Notification? = null
    private var chooser: Intent? = null
    private var toasts = 0

    fun run() {
        showNotification()
        generateSequence(::readLine).map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            println("> $line")
            val words = line.split(' ', limit = 4)
            if (dart == null || !flutter(dart, line, words)) when (words[0]) {
                "tap" -> view(words[1])?.performClick()
                "drag" -> view(words[1])?.let { drag(it, words[2].toInt(), words.getOrNull(3)?.toInt() ?: 0) }
                "back" -> activity.onBackPressed()
                "rotate" -> {
                    val landscape = app.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    RuntimeEnvironment.setQualifiers(if (landscape) "+port" else "+land")
                    val before = activity
                    // A recreated activity's window is shown as the device shows it; Robolectric leaves it hidden.
                    if (controller.configurationChange().get() !== before) controller.visible()
                }
                "home" -> controller.pause().stop()
                "return" -> controller.restart().resume()
                "tap-notification" -> notification?.let { shown(it).findViewById<View>(id(words[1])).performClick() }
                "join" -> host.join(words.getOrNull(2) ?: sessionId.ifEmpty { host.service?.get()?.callManager?.sessionId ?: "" }, words[1])
                // The app hands a signal on from its own threads; 200 ms let that land.
                "signal" -> host.signal(words[1], words[2], words.getOrElse(3) { "" }).also { wait(host, 200) }
                "leave" -> host.leave(words[1])
                "wait" -> wait(host, words[1].toInt())
                else -> println("unknown command ${words[0]}")
            }
            host.idle()
            showNotification()
            if (ShadowToast.shownToastCount() > toasts) println("toast: \"${ShadowToast.getTextOfLatestToast()}\"")
            toasts = ShadowToast.shownToastCount()
        }
    }

    /** The Dart side's commands and the share chooser that only the Flutter app opens. */
    private fun flutter(dart: DartSide, line: String, words: List<String>): Boolean {
        when (words[0]) {
            "call" -> {
                val args = words.getOrNull(3)?.let { JSONObject(it) }
                val map = args?.keys()?.asSequence()?.associateWith { args.get(it) }
                if (words[2] == "start_fenriro_video_conference_room") sessionId = args?.optString("sessionId") ?: ""
                dart.invokeMethod(words[1], words[2], map) { println("reply ${words[1]} ${words[2]}: $it") }
                chooser = shadowOf(activity).nextStartedActivityForResult?.intent ?: chooser
            }
            "send" -> dart.send(words[1], line.split(' ', limit = 3).getOrElse(2) { "" }) { println("reply ${words[1]}: $it") }
            "listen" -> dart.listen(words[1]) { println("event ${words[1]}: $it") }
            "view" -> dart.createPlatformView(words.getOrElse(1) { "android_platform_view_type" }, words.getOrNull(2)?.toInt() ?: 0)
            "open" -> controller.newIntent(MainActivity.createIntent(activity, words[1]))
            "pick" -> chooser?.let {
                // The chooser reports the chosen target to its intent sender, then returns to the app.
                val chosen = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(words[1], words.getOrElse(2) { "Share" }))
                it.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER)!!.sendIntent(app, 0, chosen, null, null)
                host.idle()
                closeChooser(Activity.RESULT_OK)
            }
            "dismiss" -> closeChooser(Activity.RESULT_CANCELED)
            else -> return false
        }
        return true
    }

    private fun closeChooser(result: Int) {
        chooser?.let { shadowOf(activity).receiveResult(it, result, null) }
        chooser = null
    }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun view(name: String): View? {
        val view = activity.window.decorView.findViewById<View>(id(name))?.takeIf { it.isShown }
        if (view == null) println("no view $name on screen")
        return view
    }

    /** A finger drags from the view's centre by dx, dy pixels in ten moves, 16 ms apart, and lifts. */
    private fun drag(view: View, dx: Int, dy: Int) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
            at[0] + view.width / 2f + dx * step / 10f, at[1] + view.height / 2f + dy * step / 10f, 0).let {
            activity.dispatchTouchEvent(it)
            it.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) {
            host.idle(Duration.ofMillis(16))
            touch(MotionEvent.ACTION_MOVE, step)
        }
        touch(MotionEvent.ACTION_UP, 10)
        host.idle(Duration.ofSeconds(1))
    }

    /** The notification's content view, as the status bar shows it. */
    private fun shown(notification: Notification): View = notification.contentView.apply(app, FrameLayout(app))

    private fun showNotification() {
        val manager = app.getSystemService(NotificationManager::class.java)
        val now = shadowOf(manager).allNotifications.lastOrNull()
        if (now === notification) return
        notification = now
        fun texts(view: View): List<String> = if (view.visibility != View.VISIBLE) emptyList() else when (view) {
            is TextView -> listOf("\"${view.text}\"")
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        println(if (now == null) "notification removed" else "notification: ${texts(shown(now)).joinToString(" ")}")
    }
}

/**
 * P1: the Flutter app, with standard input playing the Dart side and the user (see README):
 * call CHANNEL METHOD [JSON], send CHANNEL TEXT, listen CHANNEL, view [TYPE [ID]], open SESSION_ID,
 * pick PACKAGE [CLASS], dismiss, and the commands both programs read.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlutterAppStart {
    @Test
    fun run() {
        val host = Host(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor.dart
        for (channel in listOf("notification_channel", "event_channel")) {
            dart.setMessageHandler(channel) { println("message $channel: $it"); null }
        }
        host.idle()
        Commands(host, controller, dart).run()
        finish("flutter-app", host, controller)
    }
}

/**
 * P2: the call SDK's own screen, with camera and microphone granted; standard input plays the
 * user: tap ID, drag ID DX [DY], back, rotate, home, return, tap-notification ID,
 * join NAME [SESSION_ID], signal NAME TYPE [DATA], leave NAME, wait MILLIS.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallScreenStart {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val host = Host(app)
        val controller = Robolectric.buildActivity(VideoCallActivity::class.java, Intent(app, VideoCallActivity::class.java)).setup()
        wait(host, 1000)
        Commands(host, controller, null).run()
        finish("call-screen", host, controller)
    }
}
