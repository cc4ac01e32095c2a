/*
 * Delivers a failure to the given receiver by calling its onError.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceiverErrorDispatcher {
    public static void dispatchError(OutcomeReceiver outcomeReceiver, Throwable error) {
        outcomeReceiver.onError(error);
    }
}
