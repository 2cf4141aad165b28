/*
 * A success is stored as the raw value itself, since box returns it unchanged. A failure is a
 * Failure object wrapping a non-null Throwable. isSuccess and isFailure tell the two apart only by
 * an instanceof test on Failure.
 */
package stdlib;

import java.io.Serializable;

import internal.DefaultConstructorMarker;
import internal.Intrinsics;

/**
 * Encapsulates the outcome of an operation: either the value itself or a Failure
 */
public abstract class Result implements Serializable {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public static final boolean isSuccess(Object value) {
        // Any object that is not a Failure, including null, counts as a success.
        return !(value instanceof Result.Failure);
    }

    public static final boolean isFailure(Object value) {
        return value instanceof Result.Failure;
    }

    public static Object box(Object value) {
        return value;
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        public boolean equals(Object other) {
            // Two failures are equal when their exceptions compare equal, which matches hashCode
            // using the exception's hash.
            return other instanceof Result.Failure && Intrinsics.areEqual(this.exception, ((Result.Failure)other).exception);
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    /**
     * Implementation of the result Companion class
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored. It only reaches the private constructor so the static
         * Companion field can be built.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
