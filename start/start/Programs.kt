// The two programs, each started under Robolectric by start/run (see README).
package start

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.fenriro.fes.room.sdk.ui.VideoCallActivity
import fenriro.flutter.video_conference.MainActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/** Runs the program class given as the first argument and exits with its outcome. */
fun main(args: Array<String>) {
    val result = JUnitCore().run(Class.forName(args[0]))
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

private fun finish(name: String, activity: Activity) {
    println(Host.viewTree(activity.window.decorView))
    val png = File("target/$name.png")
    Host.savePng(activity, png)
    println("window: ${png.absolutePath}")
}

/**
 * P1: the Flutter app, with standard input playing the Dart side, one line each:
 * call CHANNEL METHOD [JSON], send CHANNEL TEXT, listen CHANNEL, view [TYPE [ID]],
 * open SESSION_ID, join NAME [SESSION_ID], leave NAME, wait MILLIS.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlutterAppStart {
    @Test
    fun run() {
        val host = Host(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor.dart
        var sessionId = ""
        for (channel in listOf("notification_channel", "event_channel")) {
            dart.setMessageHandler(channel) { println("message $channel: $it"); null }
        }
        host.idle()
        generateSequence(::readLine).map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            println("> $line")
            val words = line.split(' ', limit = 4)
            when (words[0]) {
                "call" -> {
                    val args = words.getOrNull(3)?.let { JSONObject(it) }
                    val map = args?.keys()?.asSequence()?.associateWith { args.get(it) }
                    if (words[2] == "start_fenriro_video_conference_room") sessionId = args?.optString("sessionId") ?: ""
                    dart.invokeMethod(words[1], words[2], map) { println("reply ${words[1]} ${words[2]}: $it") }
                }
                "send" -> dart.send(words[1], line.split(' ', limit = 3).getOrElse(2) { "" }) { println("reply ${words[1]}: $it") }
                "listen" -> dart.listen(words[1]) { println("event ${words[1]}: $it") }
                "view" -> dart.createPlatformView(words.getOrElse(1) { "android_platform_view_type" }, words.getOrNull(2)?.toInt() ?: 0)
                "open" -> controller.newIntent(MainActivity.createIntent(controller.get(), words[1]))
                "join" -> host.join(words.getOrNull(2) ?: sessionId, words[1])
                "leave" -> host.leave(words[1])
                "wait" -> host.idle(Duration.ofMillis(words[1].toLong()))
                else -> println("unknown command ${words[0]}")
            }
            host.idle()
        }
        finish("flutter-app", controller.get())
        controller.pause().stop().destroy()
        host.idle()
    }
}

/** P2: the call SDK's own screen, with camera and microphone granted. */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallScreenStart {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val host = Host(app)
        val controller = Robolectric.buildActivity(VideoCallActivity::class.java, Intent(app, VideoCallActivity::class.java)).setup()
        host.idle(Duration.ofSeconds(1))
        finish("call-screen", controller.get())
        controller.pause().stop().destroy()
        host.idle()
    }
}
