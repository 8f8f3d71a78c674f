/*
 * Carries the throwable behind a camera failure; the three subclasses only mark its kind: device
 * errors, configuration failures, and access failures while building requests or sessions.
 */
package app.camera;

public abstract class CameraResult {
    public final Throwable cause;

    public static final class CameraError extends CameraResult {
        public CameraError(Throwable t) {
            super(t);
        }
    }

    public static final class ConfigureError extends CameraResult {
        public ConfigureError(Throwable t) {
            super(t);
        }
    }

    public static final class AccessError extends CameraResult {
        public AccessError(Throwable t) {
            super(t);
        }
    }

    public CameraResult(Throwable exception) {
        this.cause = exception;
    }

    public final Throwable getCause() {
        return cause;
    }
}
