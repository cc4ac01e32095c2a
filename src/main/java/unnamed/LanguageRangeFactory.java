/*
 * Creates a Locale.LanguageRange from a range string, using the constructor's default weight.
 */
package unnamed;

import java.util.Locale;

public abstract class LanguageRangeFactory {
    public static Locale.LanguageRange newLanguageRange(String range) {
        return new Locale.LanguageRange(range);
    }
}
