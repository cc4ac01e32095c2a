/*
 * Creates a GetCredentialException with the given type and message; the caller decides whether to
 * throw it.
 */
package unnamed;

import android.credentials.GetCredentialException;

public abstract class GetCredentialExceptionFactory {
    public static GetCredentialException newGetCredentialException(String type, String message) {
        return new GetCredentialException(type, message);
    }
}
