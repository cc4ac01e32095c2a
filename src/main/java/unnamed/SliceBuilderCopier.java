/*
 * Starts a new Slice builder seeded from an existing builder.
 */
package unnamed;

import android.app.slice.Slice;

public abstract class SliceBuilderCopier {
    public static Slice.Builder copySliceBuilder(Slice.Builder builder) {
        return new Slice.Builder(builder);
    }
}
