/*
 * Forwards Result errors to a Flutter event stream as integer codes from ErrorCodeMapper and
 * delivers each one on the main looper. onListen sets up the sink and the handler, and onCancel
 * clears both, so errors sent while nobody listens are dropped.
 */
package app.error;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import app.room.Result;

public final class ErrorStreamHandler implements EventChannel.StreamHandler {

    public EventChannel.EventSink eventSink;
    public Handler handler;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        handler = new Handler(Looper.getMainLooper());
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
        handler = null;
    }

    public final void sendError(Result error) {
        Handler handler = this.handler;
        if (handler != null) {
            // The sink is read again when the posted task runs, so a cancel that lands between the
            // post and the run also drops the error.
            handler.post(() -> {
                EventChannel.EventSink sink = eventSink;
                if (sink != null) {
                    sink.success(ErrorCodeMapper.convertToErrorCode(error));
                }
            });
        }
    }
}
