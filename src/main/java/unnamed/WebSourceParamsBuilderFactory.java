/*
 * Starts a WebSourceParams builder for the given registration Uri, passed unchanged to the
 * constructor.
 */
package unnamed;

import android.adservices.measurement.WebSourceParams;
import android.net.Uri;

public abstract class WebSourceParamsBuilderFactory {
    public static WebSourceParams.Builder newWebSourceParamsBuilder(Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }
}
