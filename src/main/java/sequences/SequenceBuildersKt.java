/*
 * Turns an Iterator into a Sequence and wraps a sequence in ConstrainedOnceSequence unless it is
 * already one.
 */
package sequences;

import java.util.Iterator;

import intrinsics.KotlinIntrinsics;

abstract class SequenceBuildersKt extends SequenceBuilder {
    public static Sequence asSequence(Iterator iterator) {
        KotlinIntrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                // Every call returns the same iterator, so a second pass would start from an
                // exhausted iterator; this is why the result is wrapped by constrainOnce.
                return iterator;
            }
        });
    }

    public static final Sequence constrainOnce(Sequence sequence) {
        KotlinIntrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already a ConstrainedOnceSequence is returned as is, so wrapping
        // twice is avoided.
        return sequence instanceof ConstrainedOnceSequence ? sequence : new ConstrainedOnceSequence(sequence);
    }
}
