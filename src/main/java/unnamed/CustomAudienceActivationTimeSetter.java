/*
 * Sets a custom audience builder's activation instant and returns the setter's result, so calls
 * can be chained.
 */
package unnamed;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;

public abstract class CustomAudienceActivationTimeSetter {
    public static CustomAudience.Builder withActivationTime(CustomAudience.Builder builder, Instant activationTime) {
        return builder.setActivationTime(activationTime);
    }
}
