/*
 * Builds a failure outcome by wrapping a non-null exception in Result.Failure, which
 * Result.isFailure then detects.
 */
package stdlib;

import internal.Intrinsics;

public abstract class ResultFactory {

    public static final Object failure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }
}
