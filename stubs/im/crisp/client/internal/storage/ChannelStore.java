// Stand-in for the Crisp chat SDK's im.crisp.client.internal.storage.ChannelStore (not served).
// Keeps each website's notification channel version ("channel_version.<websiteId>") in the app's
// preferences file "im.crisp.client".
package im.crisp.client.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class ChannelStore {
    private final SharedPreferences preferences;

    private ChannelStore(Context context) {
        preferences = context.getSharedPreferences("im.crisp.client", Context.MODE_PRIVATE);
    }

    public static ChannelStore getInstance(Context context) {
        return new ChannelStore(context);
    }

    public int getChannelVersion(String websiteId) {
        return preferences.getInt("channel_version." + websiteId, 0);
    }

    public void setChannelVersion(String websiteId, int version) {
        preferences.edit().putInt("channel_version." + websiteId, version).apply();
    }
}
