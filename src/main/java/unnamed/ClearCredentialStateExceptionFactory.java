/*
 * Builds a ClearCredentialStateException from an error type and message without throwing it; the
 * caller decides whether to throw.
 */
package unnamed;

import android.credentials.ClearCredentialStateException;

public abstract class ClearCredentialStateExceptionFactory {
    public static ClearCredentialStateException newClearCredentialStateException(String type, String message) {
        return new ClearCredentialStateException(type, message);
    }
}
