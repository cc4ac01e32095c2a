/*
 * Creates a SliceSpec from a type string and revision number.
 */
package unnamed;

import android.app.slice.SliceSpec;

public abstract class SliceSpecFactory {
    public static SliceSpec newSliceSpec(String type, int revision) {
        return new SliceSpec(type, revision);
    }
}
