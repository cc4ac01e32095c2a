/*
 * Constructs, but does not throw, a CreateCredentialException carrying the given error type and
 * message.
 */
package unnamed;

import android.credentials.CreateCredentialException;

public abstract class CreateCredentialExceptionFactory {
    public static CreateCredentialException newCreateCredentialException(String type, String message) {
        return new CreateCredentialException(type, message);
    }
}
