/*
 * Sets a custom audience builder's expiration instant and passes back the setter's return value
 * for further chaining.
 */
package unnamed;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;

public abstract class CustomAudienceExpirationTimeSetter {
    public static CustomAudience.Builder withExpirationTime(CustomAudience.Builder builder, Instant expirationTime) {
        return builder.setExpirationTime(expirationTime);
    }
}
