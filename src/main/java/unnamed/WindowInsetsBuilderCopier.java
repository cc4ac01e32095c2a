/*
 * Starts a WindowInsets builder initialized from an existing WindowInsets instance.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilderCopier {
    public static WindowInsets.Builder copyWindowInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
}
