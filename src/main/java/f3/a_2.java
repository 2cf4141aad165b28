/*
 * Public entry points that pass an array straight to the inherited e_2 helpers and return their
 * result unchanged.
 */
package f3;

import java.util.List;

public abstract class a_2 extends e_2 {
    public static List b(Object[] array) {
        return e_2.b(array);
    }

    public static char d(char[] chars) {
        return e_2.d(chars);
    }

    public static Object e(Object[] array) {
        return e_2.e(array);
    }
}
