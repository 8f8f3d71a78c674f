/*
 * Immutable value holding the four strings needed to join a call session, with field-wise
 * equality, hashing and a text form covering every field; EffectController.connectSession takes
 * one of these.
 */
package app.room;

import kotlin.jvm.internal.Intrinsics;

public final class CallParams {
    public final String userUid;  // Your uid
    public final String apiKey;  // Key
    public final String sessionId;  // Session Id
    public final String token;  // Token

    public final String getUserUid() {
        return this.userUid;
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getToken() {
        return this.token;
    }

    /**
     * Each argument is checked for null before any field is set, so a built instance never holds
     * null and hashCode can call hashCode on every field directly.
     */
    public CallParams(String userUid, String apiKey, String sessionId, String token) {
        super();
        Intrinsics.checkNotNullParameter(userUid, "userUid");
        Intrinsics.checkNotNullParameter(apiKey, "apiKey");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(token, "token");
        this.userUid = userUid;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.token = token;
    }

    /**
     * Compares the four fields in declaration order and stops at the first mismatch; a reference
     * to itself is equal without any comparison.
     */
    @Override
    public boolean equals(Object o) {
        if(this != o) {
            if(!(o instanceof CallParams)) {
                return false;
            } else {
                CallParams other = (CallParams)o;
                if(!Intrinsics.areEqual(this.userUid, other.userUid)) {
                    return false;
                } else if(!Intrinsics.areEqual(this.apiKey, other.apiKey)) {
                    return false;
                } else if(!Intrinsics.areEqual(this.sessionId, other.sessionId)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.token, other.token);
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Folds the field hashes with multiplier 31 in declaration order: with hashes a, b, c, d the
     * result is ((a*31+b)*31+c)*31+d, wrapping on int overflow, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        int result = this.userUid.hashCode();
        return ((result * 31 + this.apiKey.hashCode()) * 31 + this.sessionId.hashCode()) * 31 + this.token.hashCode();
    }

    @Override
    public String toString() {
        return "CallParams(userUid=" + this.userUid + ", apiKey=" + this.apiKey + ", sessionId=" + this.sessionId + ", token=" + this.token + ")";
    }
}
