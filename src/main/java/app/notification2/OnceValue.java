/*
 * Wraps a value that take returns once; later calls return null, while value stays readable
 * directly.
 */
package app.notification2;

public class OnceValue<T> {
    public boolean consumed;
    public final T value;

    public OnceValue(T value) {
        this.value = value;
    }

    public final T take() {
        if (consumed) {
            return null;
        }
        consumed = true;
        return this.value;
    }
}
