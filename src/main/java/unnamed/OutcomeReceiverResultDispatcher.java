/*
 * Delivers a result to the given receiver through its onResult callback.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceiverResultDispatcher {
    public static void dispatchResult(OutcomeReceiver outcomeReceiver, Object result) {
        outcomeReceiver.onResult(result);
    }
}
