/*
 * Helpers for an integer size figure and for immutable one-entry maps.
 */
package f3;

import java.util.Collections;
import java.util.Map;

abstract class y_2 extends x_2 {
    public static int a(int i) {
        // A negative value is returned unchanged, 0 to 2 give i + 1, values up to 2^30 - 1 give i
        // / 0.75 + 1 truncated (12 gives 17), and anything larger clamps to Integer.MAX_VALUE.
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            return (int) ((i / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static final Map b(e3.h_2 pair) {
        n3.f_2.e(pair, "pair");
        // pair.c() becomes the key and pair.d() the value.
        Map<Object, Object> singletonMap = Collections.singletonMap(pair.c(), pair.d());
        n3.f_2.d(singletonMap, "singletonMap(pair.first, pair.second)");
        return singletonMap;
    }

    public static final Map c(Map map) {
        n3.f_2.e(map, "<this>");
        // Only the first entry the iterator yields is kept; an empty map makes next() throw
        // NoSuchElementException.
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        Map<Object, Object> singletonMap = Collections.singletonMap(entry.getKey(), entry.getValue());
        n3.f_2.d(singletonMap, "with(entries.iterator().…ingletonMap(key, value) }");
        return singletonMap;
    }
}
