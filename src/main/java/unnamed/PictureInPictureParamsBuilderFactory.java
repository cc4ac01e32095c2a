/*
 * Returns a new, empty picture-in-picture parameters builder on each call.
 */
package unnamed;

import android.app.PictureInPictureParams;

public abstract class PictureInPictureParamsBuilderFactory {
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
