// Stand-in for the Crisp chat SDK's im.crisp.client.internal.util.ResourceResolver (not served).
package im.crisp.client.internal.util;

import android.content.Context;

public final class ResourceResolver {
    /** The app's raw resource of that name, or 0. */
    public static int getRawResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
