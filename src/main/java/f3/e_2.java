/*
 * Array helpers that copy the non-null elements into a collection, or read the single element of
 * an array either strictly or leniently.
 */
package f3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

abstract class e_2 extends d_2 {
    public static List b(Object[] array) {
        n3.f_2.e(array, "<this>");
        // Fills a fresh ArrayList through c, so {a, null, b} gives [a, b].
        return (List) c(array, new ArrayList());
    }

    public static final Collection c(Object[] array, Collection destination) {
        n3.f_2.e(array, "<this>");
        n3.f_2.e(destination, "destination");
        // Keeps array order and appends after whatever destination already holds.
        for (Object obj : array) {
            if (obj != null) {
                destination.add(obj);
            }
        }
        return destination;
    }

    public static char d(char[] chars) {
        n3.f_2.e(chars, "<this>");
        // Length 0 throws NoSuchElementException and length 2 or more throws
        // IllegalArgumentException.
        switch (chars.length) {
            case 0:
                throw new NoSuchElementException("Array is empty.");
            case 1:
                return chars[0];
            default:
                throw new IllegalArgumentException("Array has more than one element.");
        }
    }

    public static Object e(Object[] array) {
        n3.f_2.e(array, "<this>");
        // Any other length gives null, so an empty array and a lone null element look the same to
        // the caller.
        if (array.length == 1) {
            return array[0];
        }
        return null;
    }
}
