/*
 * Three click-throttle intervals of 200, 500 and 1000 milliseconds; allIntervals returns a new
 * array of them each time.
 */
package app.ui.util;

public enum ClickInterval {
    SHORT(200),
    NORMAL(500),
    LONG(1000);
    
    public final int millis;

    ClickInterval(int millis) {
        this.millis = millis;
    }

    public static final ClickInterval[] allIntervals() {
        return new ClickInterval[]{SHORT, NORMAL, LONG};
    }

    public final int getMillis() {
        return this.millis;
    }
}
