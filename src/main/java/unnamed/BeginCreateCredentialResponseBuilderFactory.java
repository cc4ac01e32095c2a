/*
 * Returns a new, empty BeginCreateCredentialResponse builder on each call; nothing is shared
 * between calls.
 */
package unnamed;

import android.service.credentials.BeginCreateCredentialResponse;

public abstract class BeginCreateCredentialResponseBuilderFactory {
    public static BeginCreateCredentialResponse.Builder newBeginCreateCredentialResponseBuilder() {
        return new BeginCreateCredentialResponse.Builder();
    }
}
