package app.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import fenriro.flutter.video_conference.share.SharingReceiver;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * A handler for sharing channel via method channel.
 */
public final class ShareChannelHandler {

    public MethodChannel channel;

    public MethodChannel.Result pendingResult;

    public boolean resultSent; // true once the result was sent or the handler was detached

    public final Context context;

    public ShareChannelHandler(Context context) {
        this.context = context;
    }

    /**
     * Registers "share_channel". The call's result is held back until respondTrue or respondFalse
     * reports the chooser outcome.
     */
    public final void attach(BinaryMessenger messenger, Activity activity) {
        channel = new MethodChannel(
            messenger,
            "share_channel"
        );
        channel.setMethodCallHandler((call, result) -> {
            if ("change_video_conference_share".equals(call.method)) {
                String textToShare = call.argument("message");
                // A request still waiting is answered false, as this one replaces it.
                respondFalse();
                // Cleared before launching so that the answer for this request can be sent once.
                resultSent = false;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "");
                // The chosen target is reported through a broadcast to SharingReceiver. Request
                // code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
                // which is mutable so that the chooser can add the chosen component.
                Intent receiver = new Intent(context, SharingReceiver.class);
                PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                shareIntent.putExtra(
                    Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER,
                    pendingIntent.getIntentSender()
                );
                activity.startActivityForResult(shareIntent, 92909);

                pendingResult = result;
            }
        });
    }

    /**
     * Marks the request as answered so a later respond call sends nothing.
     */
    public final void detach() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        channel = null;

        resultSent = true;
    }

    /**
     * Replies at most once per request. Later calls do nothing until the next share request clears
     * the flag.
     */
    public final void respondFalse() {
        if (!resultSent) {
            MethodChannel.Result result = pendingResult;
            if (result != null) {
                result.success(Boolean.FALSE);
            }
            resultSent = true;
        }
    }

    public final void respondTrue() {
        if (!resultSent) {
            MethodChannel.Result result = pendingResult;
            if (result != null) {
                result.success(Boolean.TRUE);
            }
            resultSent = true;
        }
    }
}
