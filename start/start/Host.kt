// The host's part under Robolectric, as Android would do it for this app: the call service is
// created, started, bound and destroyed; a front and a back camera exist and deliver frames while
// time passes; a remote OpenTok participant can join a session, signal and leave; the window can be saved
// as a PNG.
package start

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.View
import android.view.ViewGroup
import com.fenriro.fes.room.sdk.telecom.FenriroCallMessengerService
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.SessionServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File
import java.time.Duration

class Host(private val app: Application) {
    internal var service: ServiceController<FenriroCallMessengerService>? = null
        private set
    private var startId = 0
    private val remotes = HashMap<String, Session>()
    private var nextFrame = 0L

    init {
        SessionServer.sessions.clear()
        SessionServer.streams.clear()
        HostImageReader.open.clear()
        val cameras = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        cameras.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90))
        cameras.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270))
        createService()
    }

    private fun camera(facing: Int, orientation: Int) = ShadowCameraCharacteristics.newCameraCharacteristics().also {
        val sizes = StreamConfigurationMapBuilder.newBuilder()
        listOf(Size(1280, 720), Size(960, 540), Size(640, 480), Size(352, 288)).forEach { size -> sizes.addOutputSize(size) }
        shadowOf(it).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(it).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        shadowOf(it).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
    }

    /** The service exists before the app binds to it, since a bind does not create it (flags 0). */
    private fun createService() {
        val controller = Robolectric.buildService(FenriroCallMessengerService::class.java).create()
        val binder = controller.get().onBind(Intent(app, FenriroCallMessengerService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FenriroCallMessengerService::class.java), binder)
        service = controller
    }

    /**
     * Runs the main looper for the given time, while the open cameras deliver frames at the 24 fps
     * the app asks for, then delivers the intents the app started services with, and repeats.
     */
    fun idle(time: Duration = Duration.ZERO) {
        val end = SystemClock.uptimeMillis() + time.toMillis()
        nextFrame = maxOf(nextFrame, SystemClock.uptimeMillis())
        while (nextFrame < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nextFrame - SystemClock.uptimeMillis()))
            HostImageReader.feedFrames()
            nextFrame += 1000L / 24
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()))
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // Robolectric records binds as started too; a bind with flags 0 starts nothing, and
            // the app starts its service only with an action.
            if (intent.action == null) continue
            val controller = service ?: break
            controller.withIntent(intent).startCommand(0, ++startId)
            if (shadowOf(controller.get()).isStoppedBySelf) {
                controller.destroy()
                createService()
                // Android tells every connection bound to a destroyed service that it is gone.
                val name = ComponentName(app, FenriroCallMessengerService::class.java)
                shadowOf(app).boundServiceConnections.distinct().forEach { it.onServiceDisconnected(name) }
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until the condition holds, while other threads work; 5 s at most. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(5)
        }
    }

    /** A participant on another device joins the session and publishes; the signals it receives are printed. */
    fun join(sessionId: String, name: String) {
        val session = Session.Builder(app, "remote", sessionId).build()
        session.setSessionListener(object : Session.SessionListener {
            override fun onConnected(session: Session) = session.publish(Publisher.Builder(app).name(name).build())
            override fun onDisconnected(session: Session) = Unit
            override fun onStreamReceived(session: Session, stream: com.opentok.android.Stream) = Unit
            override fun onStreamDropped(session: Session, stream: com.opentok.android.Stream) = Unit
            override fun onError(session: Session, error: com.opentok.android.OpentokError) = Unit
        })
        // What the other device receives from this app's participant is printed.
        session.setSignalListener { _, type, data, from -> if (from != session.connection) println("signal to $name: $type $data") }
        session.connect("token-$name")
        remotes[name] = session
        idle()
    }

    /** A joined participant sends a signal to its session; a name that has not joined sends nothing. */
    fun signal(name: String, type: String, data: String) = remotes[name]?.sendSignal(type, data)

    fun leave(name: String) {
        remotes.remove(name)?.disconnect()
        idle()
    }

    companion object {
        /** Draws the activity's window into a PNG file, each drawable in the state its view holds. */
        fun savePng(activity: Activity, file: File) {
            val root = activity.window.decorView
            root.jumpDrawablesToCurrentState()
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(android.graphics.Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        /** The view tree, one view a line with its bounds in its parent, indented by depth. */
        fun viewTree(view: View, depth: Int = 0): String {
            val id = if (view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
            val line = "  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text +
                " [${view.left},${view.top},${view.right},${view.bottom}]" + (if ((view as? android.widget.Checkable)?.isChecked == true) " (checked)" else "") +
                (if (view.visibility != View.VISIBLE) " (hidden)" else "") + "\n"
            return line + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).joinToString("") { viewTree(group.getChildAt(it), depth + 1) } } ?: "")
        }
    }
}
