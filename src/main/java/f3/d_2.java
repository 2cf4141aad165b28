/*
 * Hands an array to f_2.a and returns the List it produces, typed as a List.
 */
package f3;

import java.util.List;

abstract class d_2 extends c_2 {
    public static final List a(Object[] array) {
        n3.f_2.e(array, "<this>");
        List asList = f_2.a(array);
        n3.f_2.d(asList, "asList(this)");
        return asList;
    }
}
