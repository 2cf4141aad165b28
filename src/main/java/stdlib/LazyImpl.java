package stdlib;

import java.io.Serializable;

import functions.Function0;

import internal.DefaultConstructorMarker;
import internal.Intrinsics;

/**
 * Lazily initialized value: the first call to getValue() runs the initializer under a lock and
 * remembers the result, subsequent calls to getValue() simply return the remembered result
 */
final class LazyImpl implements Lazy, Serializable {
    // initializer that returns the value; cleared once the value has been computed
    private Function0 initializer;
    // value is private and is set the first time getValue() is invoked
    private volatile Object value;
    private final Object lock;

    public LazyImpl(Function0 initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        // A sentinel marks the value as not yet computed, so null stays a valid computed value.
        this.value = UninitializedValue.INSTANCE;
        // With no lock given, the instance itself is the monitor.
        this.lock = (Object)(lock == null ? this : lock);
    }

    // Bit 2 of the mask selects the default (null) lock
    public LazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 ignores any lock passed, while mask 0 keeps it.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean isInitialized() {
        return this.value != UninitializedValue.INSTANCE;
    }

    public Object getValue() {
        Object current = this.value;
        Object result;
        // This is the fast path: once the value is set, the volatile read returns it without
        // taking the lock.
        if (current != UninitializedValue.INSTANCE) {
            result = current;
        } else {
            synchronized(this.lock) {
                // The value is re-read under the lock because another thread may have finished
                // initializing since the first check. This keeps the initializer from running
                // twice.
                current = this.value;
                if (current == UninitializedValue.INSTANCE) {
                    Function0 pendingInitializer = this.initializer;
                    Intrinsics.checkNotNull(pendingInitializer);
                    // If invoke throws, the value stays unset and the initializer is kept, so the
                    // next getValue runs it again.
                    current = pendingInitializer.invoke();
                    this.value = current;
                    // The initializer is cleared only after the value is stored, which releases
                    // whatever it references.
                    this.initializer = null;
                }
            }

            result = current;
        }

        return result;
    }

    public String toString() {
        // The state is checked first, so toString never triggers initialization.
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
