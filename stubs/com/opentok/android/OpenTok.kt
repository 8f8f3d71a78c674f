// Stand-in for the OpenTok client SDK, whose served build lacks its native media engine: an
// in-process session server. Sessions with the same id see each other (a second Session in this
// process is another participant): connect, publish, subscribe, streams, signals with the
// sender's connection, and errors. A publisher drives its capturer and receives its frames.
package com.opentok.android

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import java.nio.ByteBuffer
import java.util.UUID

/** A connection to the server; signals carry the sender's. */
class Connection internal constructor()

class Stream internal constructor(internal val publisher: PublisherKit) {
    val streamId: String = UUID.randomUUID().toString()
    val name: String get() = publisher.name ?: ""
}

class OpentokError(private val code: ErrorCode, private val text: String) {
    enum class ErrorCode(val errorCode: Int) {
        ConnectionFailed(1006), AuthorizationFailure(1004), SessionNotConnected(1010),
        SessionIllegalState(1015), PublisherUnableToPublish(1500)
    }

    val errorCode: ErrorCode get() = code
    val message: String get() = text
    val exception: Exception? get() = null
}

/** The server: the connected sessions of each session id, and their published streams. */
internal object SessionServer {
    val sessions = HashMap<String, MutableList<Session>>()
    val streams = HashMap<String, MutableList<Stream>>()
    val main = Handler(Looper.getMainLooper())

    fun others(session: Session) = sessions[session.sessionId].orEmpty().filter { it !== session }
}

open class Session internal constructor(
    private val context: Context,
    private val apiKey: String,
    val sessionId: String
) {
    interface SessionListener {
        fun onConnected(session: Session)
        fun onDisconnected(session: Session)
        fun onStreamReceived(session: Session, stream: Stream)
        fun onStreamDropped(session: Session, stream: Stream)
        fun onError(session: Session, error: OpentokError)
    }

    fun interface SignalListener {
        fun onSignalReceived(session: Session, type: String?, data: String?, connection: Connection?)
    }

    open class SessionOptions {
        open fun useTextureViews(): Boolean = false
    }

    class Builder(private val context: Context, private val apiKey: String, private val sessionId: String) {
        /**
         * The options are ignored here, so useTextureViews() has no effect, while the OpenTok
         * builder applies them to the session.
         */
        fun sessionOptions(@Suppress("UNUSED_PARAMETER") options: SessionOptions) = this
        fun build() = Session(context, apiKey, sessionId)
    }

    private var sessionListener: SessionListener? = null
    private var signalListener: SignalListener? = null
    var connection: Connection? = null
        private set
    private val published = ArrayList<PublisherKit>()

    fun setSessionListener(listener: SessionListener?) { sessionListener = listener }
    fun setSignalListener(listener: SignalListener?) { signalListener = listener }

    /** Connects asynchronously; an empty key or token is refused as the service would. */
    fun connect(token: String) = SessionServer.main.post {
        if (apiKey.isEmpty() || token.isEmpty()) {
            sessionListener?.onError(this, OpentokError(OpentokError.ErrorCode.AuthorizationFailure, "Invalid token"))
            return@post
        }
        connection = Connection()
        SessionServer.sessions.getOrPut(sessionId) { ArrayList() } += this
        val present = SessionServer.streams[sessionId].orEmpty().toList()
        sessionListener?.onConnected(this)
        present.forEach { sessionListener?.onStreamReceived(this, it) }
    }

    fun disconnect() {
        if (connection == null) return
        published.toList().forEach { unpublish(it) }
        SessionServer.sessions[sessionId]?.remove(this)
        connection = null
        SessionServer.main.post { sessionListener?.onDisconnected(this) }
    }

    fun publish(publisher: PublisherKit?) {
        publisher ?: return
        if (connection == null) {
            publisher.listener?.onError(publisher, OpentokError(OpentokError.ErrorCode.SessionNotConnected, "Session is not connected"))
            return
        }
        val stream = Stream(publisher)
        publisher.attach(this, stream)
        published += publisher
        SessionServer.streams.getOrPut(sessionId) { ArrayList() } += stream
        publisher.listener?.onStreamCreated(publisher, stream)
        SessionServer.others(this).forEach { it.sessionListener?.onStreamReceived(it, stream) }
    }

    fun unpublish(publisher: PublisherKit?) {
        val stream = publisher?.stream ?: return
        published -= publisher
        SessionServer.streams[sessionId]?.remove(stream)
        publisher.detach()
        publisher.listener?.onStreamDestroyed(publisher, stream)
        SessionServer.others(this).forEach { it.sessionListener?.onStreamDropped(it, stream) }
    }

    fun subscribe(subscriber: SubscriberKit?) {
        // Only a flag is set here: no media arrives and no subscriber callbacks fire, while
        // OpenTok starts receiving the stream's audio and video.
        subscriber?.subscribed = connection != null
    }

    fun unsubscribe(subscriber: SubscriberKit?) {
        subscriber?.subscribed = false
    }

    /** Sends a signal to every connection of the session, this one included. */
    fun sendSignal(type: String, data: String) {
        val from = connection ?: return
        SessionServer.sessions[sessionId].orEmpty().toList().forEach { session ->
            SessionServer.main.post { session.signalListener?.onSignalReceived(session, type, data, from) }
        }
    }

    fun onPause() = published.forEach { it.capturer?.onPause() }

    fun onResume() = published.forEach { it.capturer?.onResume() }

    /** A failure of the service reaches this session's listener. */
    fun fail(error: OpentokError) = SessionServer.main.post { sessionListener?.onError(this, error) }
}

abstract class BaseVideoCapturer {
    class CaptureSettings {
        @JvmField var fps = 0
        @JvmField var width = 0
        @JvmField var height = 0
        @JvmField var format = 0
        @JvmField var expectedDelay = 0
    }

    internal var publisher: PublisherKit? = null

    abstract fun init()
    abstract fun startCapture(): Int
    abstract fun stopCapture(): Int
    abstract fun destroy()
    abstract fun isCaptureStarted(): Boolean
    abstract fun getCaptureSettings(): CaptureSettings
    abstract fun onPause()
    abstract fun onResume()

    fun provideBufferFramePlanar(
        yPlane: ByteBuffer, uPlane: ByteBuffer, vPlane: ByteBuffer, width: Int, height: Int,
        yRowStride: Int, uRowStride: Int, vRowStride: Int, yPixelStride: Int, uPixelStride: Int,
        vPixelStride: Int, rotation: Int, mirror: Boolean
    ) {
        // The plane buffers and strides are dropped and only size, rotation and mirroring are kept
        // as a Frame, while OpenTok encodes the pixels and sends them to subscribers.
        publisher?.onFrame(Frame(width, height, rotation, mirror))
    }
}

/** A frame as the publisher received it: its size and orientation. */
data class Frame(val width: Int, val height: Int, val rotation: Int, val mirror: Boolean)

open class PublisherKit internal constructor(context: Context, val name: String?, internal val capturer: BaseVideoCapturer?) {
    interface PublisherListener {
        fun onStreamCreated(publisher: PublisherKit, stream: Stream)
        fun onStreamDestroyed(publisher: PublisherKit, stream: Stream)
        fun onError(publisher: PublisherKit, error: OpentokError)
    }

    internal var listener: PublisherListener? = null
    var session: Session? = null
        private set
    internal var stream: Stream? = null
    var publishVideo = true
    var publishAudio = true
    private val style = HashMap<String, String>()
    /**
     * A plain dark grey View, where the OpenTok publisher view renders the camera preview.
     */
    val view: View = View(context).apply { setBackgroundColor(Color.DKGRAY) }

    /** The frames received from the capturer while video is published. */
    val frames = ArrayList<Frame>()

    fun setPublisherListener(listener: PublisherListener?) { this.listener = listener }
    /**
     * Styles are only stored and nothing reads them, while OpenTok applies them to the publisher's
     * rendering.
     */
    fun setStyle(key: String, value: String) { style[key] = value }

    internal fun attach(session: Session, stream: Stream) {
        this.session = session
        this.stream = stream
        capturer?.let {
            it.publisher = this
            it.init()
            it.startCapture()
        }
    }

    internal fun detach() {
        capturer?.let { if (it.isCaptureStarted()) it.stopCapture() }
        stream = null
        session = null
    }

    internal fun onFrame(frame: Frame) {
        if (publishVideo) frames += frame
    }

    /** A failure of the service reaches this publisher's listener. */
    fun fail(error: OpentokError) = SessionServer.main.post { listener?.onError(this, error) }
}

class Publisher private constructor(context: Context, name: String?, capturer: BaseVideoCapturer?) :
    PublisherKit(context, name, capturer) {
    enum class CameraCaptureResolution { LOW, MEDIUM, HIGH }

    class Builder(private val context: Context) {
        private var capturer: BaseVideoCapturer? = null
        private var name: String? = null
        fun capturer(capturer: BaseVideoCapturer?) = apply { this.capturer = capturer }
        fun name(name: String?) = apply { this.name = name }
        /**
         * With no capturer set, the publisher gets none and produces no frames, while the OpenTok
         * builder falls back to its default camera capturer.
         */
        fun build() = Publisher(context, name, capturer)
    }
}

open class SubscriberKit internal constructor(context: Context, val stream: Stream) {
    internal var subscribed = false
    /**
     * A plain grey View with no video drawn in it, unlike the OpenTok subscriber view.
     */
    val view: View = View(context).apply { setBackgroundColor(Color.GRAY) }
}

class Subscriber private constructor(context: Context, stream: Stream) : SubscriberKit(context, stream) {
    class Builder(private val context: Context, private val stream: Stream) {
        fun build() = Subscriber(context, stream)
    }
}
