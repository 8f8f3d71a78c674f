/*
 * An enum of two call states; allStates builds a new array holding BOUND and ACTIVE each time it
 * is called.
 */
package app.call.state;

public enum CallState {
    BOUND,
    ACTIVE;

    public static final CallState[] allStates() {
        return new CallState[]{BOUND, ACTIVE};
    }
}
