/*
 * Applies an expiration instant to a fetch-and-join custom audience request builder, returning the
 * setter's result so calls can be chained.
 */
package unnamed;

import android.adservices.customaudience.FetchAndJoinCustomAudienceRequest;

import java.time.Instant;

public abstract class FetchAndJoinExpirationTimeSetter {
    public static FetchAndJoinCustomAudienceRequest.Builder withExpirationTime(FetchAndJoinCustomAudienceRequest.Builder builder, Instant expirationTime) {
        return builder.setExpirationTime(expirationTime);
    }
}
