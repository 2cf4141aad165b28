package stdlib;

import functions.Function0;

/**
 * Public entry point for creating lazily initialized values
 */
public abstract class AbstractNumber extends RationalNumber {

    /**
     * The returned Lazy synchronizes on itself, because the factory passes no lock.
     */
    public static Lazy lazy(Function0 initializer) {
        return LazyFactory.create(initializer);
    }

}
