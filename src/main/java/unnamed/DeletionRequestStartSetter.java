/*
 * Sets the start instant of a deletion request builder, returning the setter's result so calls
 * chain.
 */
package unnamed;

import android.adservices.measurement.DeletionRequest;

import java.time.Instant;

public abstract class DeletionRequestStartSetter {
    public static DeletionRequest.Builder withStart(DeletionRequest.Builder builder, Instant start) {
        return builder.setStart(start);
    }
}
