/*
 * Copies a collection into an unmodifiable set, throwing on any null element.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ImmutableSetFromCollections {
    public static Set toImmutableSet(Collection elements) {
        Set<Object> set = new HashSet<>(elements.size());
        for (Object element : elements) {
            Objects.requireNonNull(element);
            // Duplicates only make add return false, so [a, a, b] yields {a, b} without error.
            set.add(element);
        }
        return Collections.unmodifiableSet(set);
    }
}
