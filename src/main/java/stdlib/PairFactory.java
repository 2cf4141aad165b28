/*
 * Shorthand that builds a Pair from two values, kept in the given order.
 */
package stdlib;

public abstract class PairFactory {

    public static final Pair to(Object first, Object second) {
        return new Pair(first, second);
    }
}
