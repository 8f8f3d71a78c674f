/*
 * Mutable pair of nullable call parameters and a non-null room state, with value equality and
 * hashing over both fields.
 */
package app.notification2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import app.effect.model.RoomState;
import app.room.CallParams;

/**
 * Параметры звонка и состояние комнаты
 */
public final class RoomParamsHolder {

    public CallParams callParams;
    public RoomState roomState;

    public RoomParamsHolder(@Nullable CallParams callParams, @NonNull RoomState roomState) {
        this.callParams = callParams;
        this.roomState = roomState;
    }

    public final CallParams getCallParams() {
        return this.callParams;
    }

    public final RoomState getRoomState() {
        return this.roomState;
    }

    public final void setCallParams(CallParams callParams) {
        this.callParams = callParams;
    }

    public final void setRoomState(@NonNull RoomState roomState) {
        this.roomState = roomState;
    }

    /**
     * Equal only to another holder whose call parameters and room states are both equal, with two
     * null call parameters counting as equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RoomParamsHolder)) {
            return false;
        } else {
            RoomParamsHolder that = (RoomParamsHolder) other;
            if (!Objects.equals(this.callParams, that.callParams)) {
                return false;
            } else {
                return Objects.equals(this.roomState, that.roomState);
            }
        }
    }

    /**
     * Hashes as 31 times the call-parameter hash, using 0 for null, plus the room-state hash; a
     * null roomState throws NullPointerException here.
     */
    @Override
    public int hashCode() {
        int result = this.callParams == null ? 0 : this.callParams.hashCode();

        result = result * 31 + this.roomState.hashCode();
        return result;
    }

    /**
     * Both fields go through string concatenation, so a null call parameter prints as null.
     */
    @Override
    @NonNull
    public String toString() {
        return "RoomParamsHolder(callParams=" + this.callParams + ", roomState=" + this.roomState + ")";
    }
}
