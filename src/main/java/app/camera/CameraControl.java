/*
 * Three commands the camera thread forwards to a controller: switch lens, stop, restart.
 */
package app.camera;

public interface CameraControl {
    void setFacing(CameraFacing facing);

    void pause();

    void resume();
}
