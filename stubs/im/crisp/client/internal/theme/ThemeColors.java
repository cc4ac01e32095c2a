// Stand-in for the Crisp chat SDK's im.crisp.client.internal.theme.ThemeColors (not served). A
// website's theme comes from Crisp's service, which is not rebuilt: every website gets the
// default chat colour.
package im.crisp.client.internal.theme;

import android.content.Context;
import android.graphics.Color;

public final class ThemeColors {
    public static final Companion Companion = new Companion();

    private final int regular;

    private ThemeColors(int regular) {
        this.regular = regular;
    }

    public int getRegular(Context context, String websiteId) {
        return regular;
    }

    public static final class Companion {
        public ThemeColors getThemeColor(Context context, String websiteId) {
            return new ThemeColors(Color.rgb(0x19, 0x72, 0xF5));
        }
    }
}
