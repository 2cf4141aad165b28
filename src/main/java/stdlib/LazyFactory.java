/*
 * Wraps a non-null initializer in a LazyImpl. Mask 2 sets the bit that makes LazyImpl lock on
 * itself.
 */
package stdlib;

import functions.Function0;

import internal.DefaultConstructorMarker;
import internal.Intrinsics;

/**
 * Creates values that are lazily initialized
 */
abstract class LazyFactory {

    public static Lazy create(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new LazyImpl(initializer, (Object)null, 2, (DefaultConstructorMarker)null);
    }
}
