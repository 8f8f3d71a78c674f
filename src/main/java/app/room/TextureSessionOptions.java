/*
 * Session options that make stream views render as texture views instead of surface views.
 */
package app.room;

import com.opentok.android.Session;

public final class TextureSessionOptions extends Session.SessionOptions {
    @Override
    public boolean useTextureViews() {
        return true;
    }
}
