/*
 * Starts a web source registration request builder from a raw list of source params and a
 * top-origin Uri, both forwarded unchanged.
 */
package unnamed;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebSourceRegistrationRequestBuilderFactory {
    public static WebSourceRegistrationRequest.Builder newWebSourceRegistrationRequestBuilder(
            List webSourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(webSourceParams, topOriginUri);
    }
}
