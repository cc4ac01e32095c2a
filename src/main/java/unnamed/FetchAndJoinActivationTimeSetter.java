/*
 * Applies an activation instant to a fetch-and-join custom audience request builder and returns
 * the builder setter's own result for chaining.
 */
package unnamed;

import android.adservices.customaudience.FetchAndJoinCustomAudienceRequest;

import java.time.Instant;

public abstract class FetchAndJoinActivationTimeSetter {
    public static FetchAndJoinCustomAudienceRequest.Builder withActivationTime(FetchAndJoinCustomAudienceRequest.Builder builder, Instant activationTime) {
        return builder.setActivationTime(activationTime);
    }
}
