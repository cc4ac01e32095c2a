/*
 * Copies an array into an unmodifiable set, rejecting null and duplicate elements.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ImmutableSetFromArrays {
    public static Set toImmutableSet(Object[] elements) {
        Set<Object> set = new HashSet<>(elements.length);
        for (Object e : elements) {
            // A null throws before add; a false add means a repeat, so {a, b, a} fails on the
            // third element.
            if (!set.add(Objects.requireNonNull(e))) {
                throw new IllegalArgumentException("duplicate element: " + e);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
