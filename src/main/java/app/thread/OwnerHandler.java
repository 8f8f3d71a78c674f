/*
 * Handler that keeps only a weak reference to its LooperThread owner; getOwner returns null once
 * the owner is collected.
 */
package app.thread;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class OwnerHandler<WT extends LooperThread<?>> extends Handler {

    public final WeakReference<WT> ownerRef;

    public OwnerHandler(WT owner) {
        this.ownerRef = new WeakReference<>(owner);
    }

    public WT getOwner() {
        return ownerRef.get();
    }
}
