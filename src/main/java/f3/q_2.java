/*
 * Converts iterables into lists and sets, and zips two iterables into pairs. i and l choose their
 * result by size: a dedicated empty or one-element value for sizes 0 and 1, otherwise a full copy.
 * A plain Iterable has no size, so it is first copied element by element through h, and the copy
 * is then passed to g_2.d or d0_2.c. j and k always return a new ArrayList, and m pairs elements
 * until the shorter input runs out.
 */
package f3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

abstract class q_2 extends p_2 {
    public static final Collection h(Iterable iterable, Collection destination) {
        n3.f_2.e(iterable, "<this>");
        n3.f_2.e(destination, "destination");
        // Adds every element in iteration order, nulls and duplicates included; which ones remain
        // depends on the destination, so a Set keeps one of each.
        for (Object obj : iterable) {
            destination.add(obj);
        }
        return destination;
    }

    public static List i(Iterable iterable) {
        List list;
        n3.f_2.e(iterable, "<this>");
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            switch (collection.size()) {
                case 0:
                    return i_2.b();
                case 1:
                    // A List is read with get(0), which needs no iterator; other collections take
                    // their first iterated element.
                    return h_2.a(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next());
                default:
                    // Two or more elements give a new ArrayList copy that shares no storage with
                    // the argument.
                    list = k(collection);
                    break;
            }
        } else {
            list = g_2.d(j(iterable));
        }
        return list;
    }

    public static final List j(Iterable iterable) {
        n3.f_2.e(iterable, "<this>");
        if (iterable instanceof Collection) {
            // Collections go through the ArrayList copy constructor; other iterables are added one
            // element at a time.
            return k((Collection) iterable);
        }
        return (List) h(iterable, new ArrayList());
    }

    public static final List k(Collection collection) {
        n3.f_2.e(collection, "<this>");
        return new ArrayList(collection);
    }

    public static Set l(Iterable iterable) {
        Set set;
        n3.f_2.e(iterable, "<this>");
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            switch (collection.size()) {
                case 0:
                    set = d0_2.b();
                    break;
                case 1:
                    set = c0_2.a(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next());
                    break;
                default:
                    // LinkedHashSet keeps first-seen order and drops repeats, so [a, b, a] gives
                    // {a, b}; its initial capacity comes from w_2.a applied to the source size.
                    set = (Set) h(iterable, new LinkedHashSet(w_2.a(collection.size())));
                    break;
            }
        } else {
            set = d0_2.c((Set) h(iterable, new LinkedHashSet()));
        }
        return set;
    }

    public static List m(Iterable iterable, Iterable other) {
        n3.f_2.e(iterable, "<this>");
        n3.f_2.e(other, "other");
        Iterator it = iterable.iterator();
        Iterator otherIterator = other.iterator();
        // The list is presized to the smaller of the two g_2.f results, each call being passed 10.
        ArrayList arrayList = new ArrayList(Math.min(g_2.f(iterable, 10), g_2.f(other, 10)));
        // Stops at the shorter input: inputs of lengths 3 and 5 give 3 entries, each built by
        // e3.l_2.a from one element of each input.
        while (it.hasNext() && otherIterator.hasNext()) {
            arrayList.add(e3.l_2.a(it.next(), otherIterator.next()));
        }
        return arrayList;
    }
}
