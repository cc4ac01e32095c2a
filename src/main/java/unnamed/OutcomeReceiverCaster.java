/*
 * Casts an untyped object to the raw OutcomeReceiver type, throwing ClassCastException for any
 * other non-null type.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceiverCaster {
    public static OutcomeReceiver castToOutcomeReceiver(Object outcomeReceiver) {
        return (OutcomeReceiver) outcomeReceiver;
    }
}
