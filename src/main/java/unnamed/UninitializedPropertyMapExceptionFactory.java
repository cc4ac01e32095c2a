/*
 * Creates, but does not throw, an inspection companion UninitializedPropertyMapException; callers
 * throw or pass it as they need.
 */
package unnamed;

import android.view.inspector.InspectionCompanion;

public abstract class UninitializedPropertyMapExceptionFactory {
    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
