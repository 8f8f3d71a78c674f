/*
 * Immutable key and data pair with value equality and hashing, used by EffectController for sent
 * signals and received messages.
 */
package app.room;

import kotlin.jvm.internal.Intrinsics;

/** Messages have a key and a value
 */
public final class Message {
    public final String key;
    public final String data;

    public final String getKey() {
        return this.key;
    }

    public final String getData() {
        return this.data;
    }

    /**
     * Both strings are checked for null before assignment, so hashCode can call hashCode on them
     * directly.
     */
    public Message(String key, String data) {
        super();
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(data, "data");
        this.key = key;
        this.data = data;
    }

    /**
     * Equal when the same object, or another Message whose key and data are both equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof Message)) {
            return false;
        } else {
            Message other = (Message)o;
            if(!Intrinsics.areEqual(this.key, other.key)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.data, other.data);
            }
        }
    }

    /**
     * For example, key hash 2 and data hash 5 give 2*31+5 = 67; larger values wrap as int
     * arithmetic.
     */
    @Override
    public int hashCode() {
        return this.key.hashCode() * 31 + this.data.hashCode();
    }

    @Override
    public String toString() {
        return "Message(key=" + this.key + ", data=" + this.data + ")";
    }
}
