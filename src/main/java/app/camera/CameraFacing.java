/*
 * Lens direction choice, where opposite swaps FRONT and BACK.
 */
package app.camera;

public enum CameraFacing {
    FRONT, BACK;

    public final CameraFacing opposite() {
        return this == FRONT ? BACK : FRONT;
    }
}
