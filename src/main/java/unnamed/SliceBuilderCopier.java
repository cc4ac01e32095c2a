package unnamed;

import android.app.slice.Slice;

public abstract class SliceBuilderCopier {
    public static Slice.Builder copySliceBuilder(Slice.Builder b) {
        return new Slice.Builder(b);
    }
}
