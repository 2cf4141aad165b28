/*
 * Immutable holder of two values with value-based equality. component1 and component2 return the
 * same fields as getFirst and getSecond.
 */
package stdlib;

import java.io.Serializable;

import internal.Intrinsics;

/**
 * Class to hold two values that can be retrieved separately
 */
public final class Pair implements Serializable {
    private final Object first;
    private final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public final Object component1() {
        return this.first;
    }

    public final Object component2() {
        return this.second;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Pair)) {
            return false;
        } else {
            Pair otherPair = (Pair)other;
            // Second is compared only when first already matches.
            if (!Intrinsics.areEqual(this.first, otherPair.first)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.second, otherPair.second);
            }
        }
    }

    public int hashCode() {
        Object value = this.first;
        int secondHash = 0;
        // A null field counts as 0. For example, field hashes 1 and 2 give 1*31+2 = 33, so
        // swapping them gives a different hash.
        int hash = value == null ? 0 : value.hashCode();
        value = this.second;
        if (value != null) {
            secondHash = value.hashCode();
        }

        hash = hash * 31 + secondHash;
        return hash;
    }

    public String toString() {
        // String concatenation prints null fields as "null", for example "(null, 3)".
        return "(" + this.first + ", " + this.second + ')';
    }
}
