// Stand-in for the Crisp chat SDK's im.crisp.client.internal.storage.SessionStore (not served).
// Keeps the current website, each website's joined session ("session.<websiteId>") and the push
// token in the app's preferences file "im.crisp.client".
package im.crisp.client.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;

public final class SessionStore {
    private final SharedPreferences preferences;

    private SessionStore(Context context) {
        preferences = context.getSharedPreferences("im.crisp.client", Context.MODE_PRIVATE);
    }

    public static SessionStore getInstance(Context context) {
        return new SessionStore(context);
    }

    public String getWebsiteId() {
        return preferences.getString("website_id", null);
    }

    public void setWebsiteId(String websiteId) {
        preferences.edit().putString("website_id", websiteId).apply();
    }

    /** The current website's session, or null. */
    public SessionJoinedEvent getSessionJoinedEvent() {
        String websiteId = getWebsiteId();
        return websiteId != null ? getSessionJoinedEventForWebsite(websiteId) : null;
    }

    public SessionJoinedEvent getSessionJoinedEventForWebsite(String websiteId) {
        String sessionId = preferences.getString("session." + websiteId, null);
        return sessionId != null ? new SessionJoinedEvent(sessionId) : null;
    }

    /** Stores the token; false when it was stored already. */
    public boolean updatePushToken(String token) {
        if (token.equals(preferences.getString("push_token", null))) {
            return false;
        }
        preferences.edit().putString("push_token", token).apply();
        return true;
    }
}
