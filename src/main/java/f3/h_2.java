/*
 * Wraps one element, null allowed, in the immutable one-element List from
 * Collections.singletonList.
 */
package f3;

import java.util.Collections;
import java.util.List;

abstract class h_2 {
    public static final List a(Object obj) {
        List<Object> singletonList = Collections.singletonList(obj);
        n3.f_2.d(singletonList, "singletonList(element)");
        return singletonList;
    }
}
