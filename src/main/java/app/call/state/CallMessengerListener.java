/*
 * Defines a callback that receives one CallEvent at a time.
 */
package app.call.state;

import com.fenriro.fes.room.sdk.telecom.FenriroCallMessengerService.CallEvent;

public interface CallMessengerListener {
    void onMessenger(CallEvent callEvent);
}
