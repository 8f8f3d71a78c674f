/*
 * Pairs a participant uid with the View showing that participant, compared and hashed by both
 * values; EffectController.Listener receives lists of these.
 */
package app.room;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * A participant in the call.
 */
public final class Participant {
    public final String uid;
    public final View view;

    public final String getUid() {
        return this.uid;
    }

    public final View getView() {
        return this.view;
    }

    /**
     * Both uid and view must be non-null; the null checks throw before any field is set.
     */
    public Participant(String uid, View view) {
        super();
        Intrinsics.checkNotNullParameter(uid, "uid");
        Intrinsics.checkNotNullParameter(view, "view");
        this.uid = uid;
        this.view = view;
    }

    /**
     * Two participants match only if their uids are equal and their views are equal, so the same
     * uid with a different view counts as different.
     */
    @Override
    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof Participant) {
                Participant other = (Participant)o;
                if(Intrinsics.areEqual(this.uid, other.uid) && Intrinsics.areEqual(this.view, other.view)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * uid hash times 31 plus the view hash, consistent with equals.
     */
    @Override
    public int hashCode() {
        return this.uid.hashCode() * 31 + this.view.hashCode();
    }

    @Override
    public String toString() {
        return "Participant(uid=" + this.uid + ", view=" + this.view + ")";
    }
}
