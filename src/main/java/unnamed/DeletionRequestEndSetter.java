/*
 * Sets the end instant of a deletion request builder and returns the setter's result.
 */
package unnamed;

import android.adservices.measurement.DeletionRequest;

import java.time.Instant;

public abstract class DeletionRequestEndSetter {
    public static DeletionRequest.Builder withEnd(DeletionRequest.Builder builder, Instant end) {
        return builder.setEnd(end);
    }
}
