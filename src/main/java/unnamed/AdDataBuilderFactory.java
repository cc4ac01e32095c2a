/*
 * Returns a fresh, empty AdData builder on each call for callers to fill.
 */
package unnamed;

import android.adservices.common.AdData;

public abstract class AdDataBuilderFactory {
    public static AdData.Builder newAdDataBuilder() {
        return new AdData.Builder();
    }
}
