/*
 * Runs one OpenTok video room: a local publisher fed by a FenriroCapturer, plus one subscriber for
 * each remote stream, with participants, errors, connection and signals reported to the listener
 * given to the constructor. connectSession tears down any earlier state through disconnectSession,
 * builds and connects a session, then builds the publisher, which onConnected publishes once that
 * session is connected. Each session and publisher callback compares the event's session id with
 * the current session's and ignores the event if they differ, so callbacks from a replaced session
 * leave the current state alone. Session, publisher, capturer and the subscriber map are shared
 * mutable fields, and notifyParticipants rebuilds the participant list from them after each
 * change. A main-looper handler delays capture stops so that a quick re-enable can cancel them.
 */
package app.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.camera.CameraFacing;
import app.camera.CameraResult;
import app.coroutines.scope.Logger;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class VideoRoom implements EffectController {
    /**
     * Frame source for the current publisher; addPublisher replaces it, disconnectSession destroys
     * and nulls it, and it is null before the first connect.
     */
    private FenriroCapturer capturer;
    private final Context context;
    /**
     * Current session, or null after disconnectSession; every listener checks an event's session
     * id against this one's.
     */
    private Session session;
    private Publisher publisher;
    /**
     * Keyed by remote stream so onStreamDropped can find its entry; LinkedHashMap keeps insertion
     * order, which sets the order of remote participants in the list sent to the listener.
     */
    private Map<Stream, Subscriber> subscribers = new LinkedHashMap<>();
    /**
     * Facing that setResolution uses when it rebuilds the capturer; setCameraFacing and
     * connectSession keep it up to date.
     */
    private CameraFacing cameraFacing = CameraFacing.FRONT;
    /** The effect the capturer was given, or null; setResolution hands it to the new capturer. */
    private String effectName;
    /**
     * Runs enableVideo's delayed capture stop on the main thread; removeCallbacksAndMessages(null)
     * clears every pending post on it, so a later enable cancels a stop that has not run yet.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EffectController.Listener roomCallback;

    private final Session.SessionListener sessionListener = new Session.SessionListener() {
        @Override
        public void onConnected(final Session session) {
            final Session loggedSession = VideoRoom.this.session;
            Logger.d("onConnected: Connected to session " + session.getSessionId() +
                    " current: " + (loggedSession == null ? null : loggedSession.getSessionId()));

            // only handle current session
            final Session currentSession = VideoRoom.this.session;
            // A callback from a session that was disconnected or replaced fails this check and is
            // ignored; with no current session the right side is null, which a real id never
            // equals.
            if (!Objects.equals(session.getSessionId(), currentSession != null ? currentSession.getSessionId() : null)) {
                return;
            }
            // The publisher built by connectSession is published here, only once its session has
            // connected.
            session.publish(publisher);
            roomCallback.onSessionConnected(session.getSessionId());
        }

        @Override
        public void onDisconnected(final Session session) {
            final Session currentSession = VideoRoom.this.session;
            Logger.d("onDisconnected: disconnected from session " + session.getSessionId() +
                    " current: " + (currentSession == null ? null : currentSession.getSessionId()));
        }

        @Override
        public void onError(final Session session, final OpentokError openTokError) {
            Logger.d("onError: opentokError: " + (openTokError != null ? openTokError.getMessage() : null));

            // A null error carries nothing to report, so only the log line is written.
            if (openTokError == null) {
                return;
            }

            final Session currentSession = VideoRoom.this.session;
            if (!Objects.equals(session.getSessionId(), currentSession != null ? currentSession.getSessionId() : null)) {
                return;
            }

            // CodedError always gets an exception; a new empty Exception is used when the SDK
            // error has none.
            Exception exception = openTokError.getException();
            if (exception == null) {
                exception = new Exception();
            }

            // The second argument is the class name of the error object itself, not of its
            // exception.
            final Result error = new Result.CodedError(
                openTokError.getErrorCode().getErrorCode(),
                openTokError.getClass().getName(),
                openTokError.getMessage(),
                exception
            );

            roomCallback.onError(error);
        }

        @Override
        public void onStreamDropped(final Session session, final Stream stream) {
            Logger.d("onStreamDropped: Stream " + stream.getStreamId() + " dropped from session " + session.getSessionId());

            // only handle current session
            final Session currentSession = VideoRoom.this.session;
            if (!Objects.equals(session.getSessionId(), currentSession != null ? currentSession.getSessionId() : null)) {
                return;
            }

            // Removing the entry keeps this stream's view out of the next participant list.
            subscribers.remove(stream);
            notifyParticipants();
        }

        @Override
        public void onStreamReceived(final Session session, final Stream stream) {
            Logger.d("onStreamReceived: New stream " + stream.getStreamId() + " in session " + session.getSessionId());

            // only handle current session
            final Session currentSession = VideoRoom.this.session;
            if (!Objects.equals(session.getSessionId(), currentSession != null ? currentSession.getSessionId() : null)) {
                return;
            }

            // Each new remote stream gets its own subscriber, subscribed at once and stored by
            // stream so that a later drop can find it.
            final Subscriber subscriber = new Subscriber.Builder(context, stream).build();
            session.subscribe(subscriber);
            subscribers.put(stream, subscriber);
            // A generated id gives each subscriber view its own id in the view hierarchy.
            subscriber.getView().setId(View.generateViewId());

            notifyParticipants();
        }

    };

    /**
     * Turns each incoming signal into a Message for the listener, with a null type or null data
     * replaced by an empty string.
     */
    private final Session.SignalListener signalListener;

    private final PublisherKit.PublisherListener publisherListener = new PublisherKit.PublisherListener() {
        @Override
        public void onError(final PublisherKit publisherKit, final OpentokError opentokError) {
            Logger.d("onError: opentokError: " + (opentokError != null && opentokError.getMessage() != null
                    ? opentokError.getMessage()
                    : "empty error"));

            if (opentokError == null) {
                return;
            }

            final String eventSessionId;
            final Session session = publisherKit.getSession();

            // A publisher not attached to a session gives a null id, which passes the check below
            // only when there is no current session.
            if (session == null) {
                eventSessionId = null;
            } else {
                eventSessionId = session.getSessionId();
            }

            // only handle current publisher
            final Session currentSession = VideoRoom.this.session;
            if (!Objects.equals(eventSessionId, currentSession != null ? currentSession.getSessionId() : null)) {
                return;
            }

            Exception exception = opentokError.getException();
            if (exception == null) {
                exception = new Exception();
            }

            roomCallback.onError(new Result.CodedError(
                opentokError.getErrorCode().getErrorCode(),
                opentokError.getClass().getName(),
                opentokError.getMessage(),
                exception
            ));
        }

        @Override
        public void onStreamCreated(final PublisherKit publisherKit, final Stream stream) {
            Logger.d("onStreamCreated: Own stream " + stream.getStreamId() + " created");
        }

        @Override
        public void onStreamDestroyed(final PublisherKit publisherKit, final Stream stream) {
            Logger.d("onStreamDestroyed: Own stream " + stream.getStreamId() + " destroyed");
        }
    };

    /**
     * Turns capturer failures into room results: ConfigureError becomes SessionError, AccessError
     * becomes ConnectionError and CameraError becomes TimeoutError, each carrying the cause or a
     * new Throwable; any other CameraResult subtype throws NoWhenBranchMatchedException.
     */
    private final Function1<CameraResult, Unit>  errorHandler = new Function1<CameraResult, Unit>() {
        @Override
        public Unit invoke(final CameraResult error) {
            final Result.Failure result;

            if (error instanceof CameraResult.ConfigureError) {
                result = new Result.SessionError(error.getCause() != null ? error.getCause() : new Throwable());
            } else if (error instanceof CameraResult.AccessError) {
                result = new Result.ConnectionError(error.getCause() != null ? error.getCause() : new Throwable());
            } else if (error instanceof CameraResult.CameraError) {
                result = new Result.TimeoutError(error.getCause() != null ? error.getCause() : new Throwable());
            } else {
                throw new kotlin.NoWhenBranchMatchedException();
            }

            roomCallback.onError(result);

            return Unit.INSTANCE;
        }
    };

    /**
     * Both arguments must be non-null, or the Kotlin check throws; no session exists until
     * connectSession is called.
     */
    public VideoRoom(final Context context, final EffectController.Listener roomCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(roomCallback, "roomCallback");
        this.context = context;
        this.roomCallback = roomCallback;
        // the flag tells whether the signal came from another connection
        this.signalListener = (session, type, data, connection) -> {
            final Message message = new Message(
                type == null ? "" : type,
                data == null ? "" : data
            );
            this.roomCallback.onMessageReceived(message, !Objects.equals(connection, session.getConnection()));
        };
    }

    @Override
    public void setCameraFacing(final CameraFacing facing) {
        Intrinsics.checkNotNullParameter(facing, "facing");
        // The facing is stored even when there is no capturer, so a capturer rebuilt by
        // setResolution uses it.
        this.cameraFacing = facing;

        final FenriroCapturer currentCapturer = capturer;
        if (currentCapturer != null) {
            currentCapturer.setCameraFacing(facing);
        }
    }

    @Override
    public void enableVideo(final boolean enable) {
        Logger.d("enableVideo " + enable);

        final PublisherKit currentPublisher = publisher;
        if (currentPublisher != null) {
            currentPublisher.setPublishVideo(enable);
        }

        // Enabling cancels any stop still pending from an earlier disable and restarts capture.
        if (enable) {
            handler.removeCallbacksAndMessages(null);
            final FenriroCapturer currentCapturer = capturer;
            if (currentCapturer != null) {
                currentCapturer.startCapture();
            }
        } else {
            // stop capturing a little later; cancelled if video is enabled again
            handler.postDelayed(() -> {
                final FenriroCapturer currentCapturer = capturer;
                if (currentCapturer != null) {
                    currentCapturer.stopCapture();
                }
            }, 100);
        }
    }

    @Override
    public void resumeSession() {
        Logger.d("resumeSession");

        final Session currentSession = session;
        if (currentSession != null) {
            currentSession.onResume();
        }

        final PublisherKit currentPublisher = publisher;
        // Capture restarts only when the publisher is still sending video; with no publisher this
        // is false and nothing starts.
        final Boolean cameraEnabled = currentPublisher != null ? currentPublisher.getPublishVideo() : false;
        if (cameraEnabled) {
            handler.removeCallbacksAndMessages(null);
            final FenriroCapturer currentCapturer = capturer;
            if (currentCapturer != null) {
                currentCapturer.startCapture();
            }
        }
    }

    @Override
    public void connectSession(
        final CallParams callParams,
        final Quality resolution,
        final CameraFacing cameraFacing
    ) {
        Intrinsics.checkNotNullParameter(callParams, "callParams");
        Intrinsics.checkNotNullParameter(resolution, "resolution");
        Intrinsics.checkNotNullParameter(cameraFacing, "cameraFacing");
        Logger.d("connectSession with " + callParams + " prev session: " + this.session);

        // Clears out any previous session, publisher, capturer and subscribers, so a VideoRoom
        // holds at most one session at a time.
        disconnectSession();

        session = new Session.Builder(context, callParams.getApiKey(), callParams.getSessionId())
            .sessionOptions(new TextureSessionOptions())
            .build();
        this.cameraFacing = cameraFacing;

        Session currentSession;

        // Both listeners are attached before connect is called, so that connection's callbacks
        // reach them.
        currentSession = session;
        if (currentSession != null) {
            currentSession.setSessionListener(sessionListener);
        }

        currentSession = session;
        if (currentSession != null) {
            currentSession.setSignalListener(signalListener);
        }

        currentSession = session;
        if (currentSession != null) {
            currentSession.connect(callParams.getToken());
        }

        // The user uid becomes the publisher name, which is the local participant's name in the
        // list; the publisher is built right after connect is requested and is published later in
        // onConnected.
        addPublisher(callParams.getUserUid(), cameraFacing, toCameraResolution(resolution));
    }

    @Override
    public void pauseSession() {
        Logger.d("pauseSession");

        final Session currentSession = session;
        if (currentSession != null) {
            currentSession.onPause();
        }

        final FenriroCapturer currentCapturer = capturer;
        if (currentCapturer != null) {
            // The stop here is immediate, unlike in enableVideo, and the publisher's video flag is
            // left unchanged so that resumeSession can decide from it whether to restart capture.
            currentCapturer.stopCapture();
        }
    }

    @Override
    public void enableAudio(final boolean enable) {
        Logger.d("enableAudio " + enable);

        final PublisherKit currentPublisher = publisher;
        if (currentPublisher != null) {
            currentPublisher.setPublishAudio(enable);
        }
    }

    @Override
    public String getSessionId() {
        final Session currentSession = session;
        // Null while there is no session.
        return currentSession == null ? null : currentSession.getSessionId();
    }

    @Override
    public void disconnectSession() {
        Logger.d("disconnectSession session: " + session + " subscribers: " + subscribers.size());
        // Order of teardown: unsubscribe remote streams, unpublish, destroy the capturer, then
        // disconnect, so streams are released while the session still exists.
        for (final Subscriber subscriber: subscribers.values()) {
            final Session currentSession = session;

            if (currentSession != null) {
                currentSession.unsubscribe(subscriber);
            }
        }

        subscribers.clear();

        final Publisher currentPublisher = publisher;
        if (currentPublisher != null) {
            final Session _currentSession = session;
            if (_currentSession != null) {
                _currentSession.unpublish(currentPublisher);
            }

            publisher = null;
        }

        final FenriroCapturer currentCapturer = capturer;
        if (currentCapturer != null) {
            currentCapturer.destroy();
        }

        // With capturer null, effect and capture calls do nothing until addPublisher creates a new
        // one.
        capturer = null;

        final Session currentSession = session;
        if (currentSession != null) {
            currentSession.disconnect();
        }

        session = null;

        // The listener receives an empty list here, because the subscribers and the publisher are
        // both gone.
        notifyParticipants();
    }

    @Override
    public void setEffect(final String effectName) {
        Intrinsics.checkNotNullParameter(effectName, "effectName");
        // The name is kept so that setResolution can reapply it to a rebuilt capturer; with no
        // capturer it is only stored.
        this.effectName = effectName;
        final FenriroCapturer currentCapturer = capturer;
        if (currentCapturer != null) {
            currentCapturer.setEffect(effectName);
        }
    }

    @Override
    public void sendEffectMessage(final String method, final String param) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(param, "param");

        final FenriroCapturer currentCapturer = capturer;
        if (currentCapturer != null) {
            // Passed through only; the message is lost when there is no capturer and is never
            // stored.
            currentCapturer.sendEffectMessage(method, param);
        }
    }

    @Override
    public void clearEffect() {
        // Clearing the stored name stops setResolution from reapplying the effect.
        effectName = null;
        final FenriroCapturer currentCapturer = capturer;
        if (currentCapturer != null) {
            currentCapturer.clearEffect();
        }
    }

    @Override
    public void setResolution(final Quality resolution) {
        Intrinsics.checkNotNullParameter(resolution, "resolution");
        Logger.d("setResolution " + resolution);

        // The resolution is fixed when the capturer is built, so the publisher is replaced:
        // unpublish the old one, destroy its capturer, build a new one with the old name and
        // stored facing, and publish it. Without a session the new publisher is only created. The
        // new one keeps the old one's audio, video and effect.
        final Publisher currentPublisher = publisher;
        if (currentPublisher != null) {
            final Session _currentSession = session;
            if (_currentSession != null) {
                _currentSession.unpublish(currentPublisher);
            }
        }
        final FenriroCapturer oldCapturer = capturer;
        if (oldCapturer != null) {
            oldCapturer.destroy();
        }

        // This reads the old publisher before addPublisher overwrites the field, so its name and
        // its audio and video flags carry over to the new one.
        final PublisherKit oldPublisher = publisher;
        final Publisher.CameraCaptureResolution cameraResolution = toCameraResolution(resolution);
        addPublisher(
            oldPublisher != null && oldPublisher.getName() != null
                ? oldPublisher.getName()
                : "",
            cameraFacing,
            cameraResolution
        );

        if (effectName != null) {
            setEffect(effectName);
        }

        final Session currentSession = session;
        if (currentSession != null) {
            currentSession.publish(publisher);
        }

        if (oldPublisher != null) {
            enableAudio(oldPublisher.getPublishAudio());
            // Passing false posts the delayed stop for the new capturer, and passing true cancels
            // pending stops and starts it.
            enableVideo(oldPublisher.getPublishVideo());
        }
    }

    @Override
    public void sendSignal(final Message message) {
        Intrinsics.checkNotNullParameter(message, "message");

        final Session currentSession = session;
        if (currentSession != null) {
            // Without a session the message is dropped; key and data travel as the signal's type
            // and payload, the same two fields signalListener reads back into a Message.
            currentSession.sendSignal(message.getKey(), message.getData());
        }
    }

    /**
     * Overwrites the capturer and publisher fields, so callers release the previous ones first:
     * connectSession through disconnectSession, and setResolution by unpublishing and destroying
     * them.
     */
    public final void addPublisher(
        final String name,
        final CameraFacing cameraFacing,
        final Publisher.CameraCaptureResolution resolution
    ) {
        Logger.d("addPublisher");

        // The capturer gets the SDK key from a string resource, plus errorHandler to report its
        // failures to the listener.
        capturer = new FenriroCapturer(
            context,
            resolution,
            context.getString(R.string.fenriro_sdk_key),
            cameraFacing,
            errorHandler
        );

        final Publisher newPublisher = new Publisher.Builder(context)
            .capturer(capturer)
            .name(name)
            .build();

        newPublisher.setPublisherListener(publisherListener);
        // Scales the local video to fill its view.
        newPublisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        newPublisher.getView().setId(View.generateViewId());
        publisher = newPublisher;

        // The new publisher appears in the participant list before it is published.
        notifyParticipants();
    }

    /**
     * Builds the list with remote participants in map order and the local publisher last;
     * filterNotNull removes the null added when there is no publisher. Example: two subscribers
     * and a publisher give three entries, with the publisher third.
     */
    private void notifyParticipants() {
        final Collection<Participant> subscriberParticipants = new ArrayList<>(subscribers.size());
        for (final Subscriber subscriber : subscribers.values()) {
            subscriberParticipants.add(new Participant(
                subscriber.getStream().getName(),
                subscriber.getView()
            ));
        }

        final PublisherKit currentPublisher = publisher;
        final List<Participant> participants = CollectionsKt.filterNotNull(
            CollectionsKt.plus(
                subscriberParticipants,
                currentPublisher != null
                    ? new Participant(currentPublisher.getName(), currentPublisher.getView())
                    : null
            )
        );

        Logger.d("notifyParticipantsChanged size " + participants.size());
        roomCallback.onParticipants(participants);
    }

    /**
     * Maps each Quality value to the SDK capture resolution of the same level; any other value
     * throws NoWhenBranchMatchedException.
     */
    public final Publisher.CameraCaptureResolution toCameraResolution(final Quality quality) {
        final Publisher.CameraCaptureResolution resolution;
        switch (quality) {
            case LOW:
                resolution = Publisher.CameraCaptureResolution.LOW;
                break;
            case MEDIUM:
                resolution = Publisher.CameraCaptureResolution.MEDIUM;
                break;
            case HIGH:
                resolution = Publisher.CameraCaptureResolution.HIGH;
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        return resolution;
    }
}
