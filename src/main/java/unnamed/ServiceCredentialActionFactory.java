/*
 * Wraps the given Slice in a credential service Action.
 */
package unnamed;

import android.app.slice.Slice;
import android.service.credentials.Action;

public abstract class ServiceCredentialActionFactory {
    public static Action newCredentialAction(Slice slice) {
        return new Action(slice);
    }
}
