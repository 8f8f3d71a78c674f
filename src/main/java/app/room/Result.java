/*
 * Error results: Failure and its ConnectionError, TimeoutError and SessionError subclasses carry a
 * non-null throwable, while CodedError carries a numeric code and descriptor with an optional
 * throwable. EffectController.Listener.onError receives these.
 */
package app.room;

import kotlin.jvm.internal.Intrinsics;

/**
 * Error result of an operation. Each kind carries the causing throwable, if any.
 */
public abstract class Result {
    public final Throwable throwable;  // Java exception if available

    public final Throwable getThrowable() {
        return this.throwable;
    }

    /**
     * The base constructor accepts null; only subclasses that check it guarantee a throwable.
     */
    public Result(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * Not final, so the three specific failures can be handled as one Failure; the null check runs
     * after the super call stores the value but still rejects construction.
     */
    public static class Failure extends Result {
        public Failure(Throwable throwable) {
            super(throwable);
            Intrinsics.checkNotNullParameter(throwable, "throwable");
        }
    }

    public static final class ConnectionError extends Failure {
        public ConnectionError(Throwable throwable) {
            super(throwable);
            Intrinsics.checkNotNullParameter(throwable, "throwable");
        }
    }

    public static final class TimeoutError extends Failure {
        public TimeoutError(Throwable throwable) {
            super(throwable);
            Intrinsics.checkNotNullParameter(throwable, "throwable");
        }
    }

    public static final class SessionError extends Failure {
        public SessionError(Throwable throwable) {
            super(throwable);
            Intrinsics.checkNotNullParameter(throwable, "throwable");
        }
    }

    /**
     * A sibling of Failure rather than a subclass, so handlers matching Failure do not see coded
     * errors.
     */
    public static final class CodedError extends Result {
        public final int code;
        public final String descriptor;

        public final int getCode() {
            return this.code;
        }

        public final String getDescriptor() {
            return this.descriptor;
        }

        /**
         * name and descriptor must be non-null, while throwable may be null.
         */
        public CodedError(int code, String name, String descriptor, Throwable throwable) {
            super(throwable);
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(descriptor, "descriptor");
            this.code = code;
            this.descriptor = descriptor;
        }
    }
}
