/*
 * Wraps one element, null allowed, in the immutable one-element Set from Collections.singleton.
 */
package f3;

import java.util.Collections;
import java.util.Set;

abstract class c0_2 {
    public static final Set a(Object element) {
        Set<Object> singleton = Collections.singleton(element);
        n3.f_2.d(singleton, "singleton(element)");
        return singleton;
    }
}
