/*
 * List factories that choose the result by size: b() for zero elements, a singleton list for one,
 * and otherwise an array-backed list or the argument itself.
 */
package f3;

import java.util.List;

abstract class i_2 extends h_2 {
    public static final List b() {
        return s_2.e;
    }

    public static List c(Object... elements) {
        n3.f_2.e(elements, "elements");
        // An empty varargs array never reaches d_2.a; b() supplies the result instead.
        return elements.length > 0 ? d_2.a(elements) : b();
    }

    public static List d(List list) {
        n3.f_2.e(list, "<this>");
        List result;
        // The argument itself is returned only when it holds two or more elements, so later
        // changes to it show through the result.
        switch (list.size()) {
            case 0:
                result = b();
                break;
            case 1:
                result = h_2.a(list.get(0));
                break;
            default:
                result = list;
                break;
        }
        return result;
    }

    public static void e() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
