/*
 * Hands out a new AdSelectionFromOutcomesConfig builder on each call; callers set its fields
 * before building.
 */
package unnamed;

import android.adservices.adselection.AdSelectionFromOutcomesConfig;

public abstract class AdSelectionFromOutcomesConfigBuilders {
    public static AdSelectionFromOutcomesConfig.Builder newAdSelectionFromOutcomesConfigBuilder() {
        return new AdSelectionFromOutcomesConfig.Builder();
    }
}
