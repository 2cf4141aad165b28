/*
 * Records one throwable as suppressed by another through the platform implementation. Both
 * arguments must be non-null.
 */
package stdlib;

import internal.Intrinsics;

import platform.PlatformImplementationsKt;

abstract class SuppressedExceptions {
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // A throwable is never added to itself.
        if (throwable != exception) {
            PlatformImplementationsKt.IMPLEMENTATION.addSuppressed(throwable, exception);
        }

    }
}
