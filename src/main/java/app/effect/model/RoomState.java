/*
 * RoomState is an immutable snapshot of a room's media settings: the video and audio flags, the
 * resolution quality, the effect name and the camera facing. The constructor and copy both check
 * the three object fields for null and throw as soon as one is null. copy$default lets a caller
 * replace only some fields, and a bitmask marks which ones to keep. equals and hashCode cover all
 * five fields, so two snapshots compare by value.
 */
package app.effect.model;

import app.camera.CameraFacing;
import app.room.Quality;

import kotlin.jvm.internal.Intrinsics;

public final class RoomState {
    public final boolean audioEnabled;
    public final CameraFacing cameraFacing;
    public final String effectName;
    public final Quality resolution;
    public final boolean videoEnabled;

    public RoomState(boolean videoEnabled, boolean audioEnabled, Quality quality, String effectName, CameraFacing cameraFacing) {
        Intrinsics.checkNotNullParameter(quality, "resolution");
        Intrinsics.checkNotNullParameter(effectName, "effectName");
        Intrinsics.checkNotNullParameter(cameraFacing, "cameraFacing");
        this.videoEnabled = videoEnabled;
        this.audioEnabled = audioEnabled;
        this.resolution = quality;
        this.effectName = effectName;
        this.cameraFacing = cameraFacing;
    }

    // Each set bit in the mask keeps the matching value of roomState instead of the argument.
    public static RoomState copy$default(RoomState roomState, boolean videoEnabled, boolean audioEnabled, Quality quality, String effectName, CameraFacing cameraFacing, int mask, Object marker) {
        // For example, mask 8|16 = 24 keeps effectName and cameraFacing from roomState and takes
        // the other three values from the arguments.
        if ((mask & 1) != 0) {
            videoEnabled = roomState.videoEnabled;
        }
        if ((mask & 2) != 0) {
            audioEnabled = roomState.audioEnabled;
        }
        if ((mask & 4) != 0) {
            quality = roomState.resolution;
        }
        if ((mask & 8) != 0) {
            effectName = roomState.effectName;
        }
        if ((mask & 16) != 0) {
            cameraFacing = roomState.cameraFacing;
        }
        // Goes through copy, so both kept values and new values get the same null checks.
        return roomState.copy(videoEnabled, audioEnabled, quality, effectName, cameraFacing);
    }

    public final RoomState copy(boolean videoEnabled, boolean audioEnabled, Quality quality, String effectName, CameraFacing cameraFacing) {
        Intrinsics.checkNotNullParameter(quality, "resolution");
        Intrinsics.checkNotNullParameter(effectName, "effectName");
        Intrinsics.checkNotNullParameter(cameraFacing, "cameraFacing");
        return new RoomState(videoEnabled, audioEnabled, quality, effectName, cameraFacing);
    }

    public final boolean isAudioEnabled() {
        return this.audioEnabled;
    }

    public final CameraFacing getCameraFacing() {
        return this.cameraFacing;
    }

    public final String getEffectName() {
        return this.effectName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RoomState)) {
            return false;
        }
        RoomState roomState = (RoomState) other;
        if (this.videoEnabled != roomState.videoEnabled || this.audioEnabled != roomState.audioEnabled || this.resolution != roomState.resolution) {
            return false;
        }
        if (!Intrinsics.areEqual(this.effectName, roomState.effectName)) {
            return false;
        }
        return this.cameraFacing == roomState.cameraFacing;
    }

    public final Quality getResolution() {
        return this.resolution;
    }

    public final boolean isVideoEnabled() {
        return this.videoEnabled;
    }

    @Override
    public int hashCode() {
        // A boolean hashes as 1 or 0. The multiply-by-31 chain then adds each field in constructor
        // order, from videoEnabled to cameraFacing.
        int videoHash = this.videoEnabled ? 1 : 0;
        int result = videoHash * 31;
        int audioHash = this.audioEnabled ? 1 : 0;
        // Calls hashCode on resolution, effectName and cameraFacing directly. This relies on the
        // constructor having already rejected null for each of them.
        return ((((((result + audioHash) * 31) + this.resolution.hashCode()) * 31) + this.effectName.hashCode()) * 31) + this.cameraFacing.hashCode();
    }

    @Override
    public String toString() {
        return "RoomState(videoEnabled=" + this.videoEnabled + ", audioEnabled=" + this.audioEnabled + ", resolution=" + this.resolution + ", effectName=" + this.effectName + ", cameraFacing=" + this.cameraFacing + ')';
    }
}
