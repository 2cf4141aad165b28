/*
 * Copies the elements of a Sequence into collections. toList goes through toMutableList, which
 * uses toCollection with a new ArrayList, and then passes the filled list to
 * CollectionUtils.optimizeReadOnlyList.
 */
package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import collections.CollectionUtils;
import intrinsics.KotlinIntrinsics;

abstract class SequenceCollectionsKt extends SequencesBase {
    public static final Collection toCollection(Sequence sequence, Collection destination) {
        KotlinIntrinsics.checkNotNullParameter(sequence, "<this>");
        KotlinIntrinsics.checkNotNullParameter(destination, "destination");
        Iterator it = sequence.iterator();
        // Elements are added in iteration order, and duplicates are kept whenever the destination
        // accepts them.
        while (it.hasNext()) {
            Object next = it.next();
            destination.add(next);
        }
        // The same destination object is returned, so calls can be chained; an empty sequence
        // leaves it unchanged.
        return destination;
    }

    public static List toList(Sequence sequence) {
        KotlinIntrinsics.checkNotNullParameter(sequence, "<this>");
        return CollectionUtils.optimizeReadOnlyList(toMutableList(sequence));
    }

    public static final List toMutableList(Sequence sequence) {
        KotlinIntrinsics.checkNotNullParameter(sequence, "<this>");
        // The cast always succeeds because the destination passed in is an ArrayList.
        return (List) toCollection(sequence, new ArrayList());
    }
}
