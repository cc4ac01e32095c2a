/*
 * Overwrites the configuration's colorMode field in place with the given int.
 */
package unnamed;

import android.content.res.Configuration;

public abstract class ConfigurationColorModeSetter {
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
