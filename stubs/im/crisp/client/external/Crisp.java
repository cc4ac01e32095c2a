// Stand-in for the Crisp chat SDK's im.crisp.client.external.Crisp (not served). Crisp's chat
// service is not rebuilt: configure switches the stored website, sendToken only logs.
package im.crisp.client.external;

import android.content.Context;
import android.util.Log;

import im.crisp.client.internal.storage.SessionStore;

public final class Crisp {
    private static final Logger.Level logLevel = Logger.Level.INFO;

    public static Logger.Level getLogLevel() {
        return logLevel;
    }

    /** Logs the message when the SDK's level covers the given one. */
    public static void log(Logger.Level level, String tag, String message) {
        if (logLevel.isAtLeast(level)) {
            Log.println(level == Logger.Level.WARN ? Log.WARN : level == Logger.Level.INFO ? Log.INFO : Log.DEBUG, tag, message);
        }
    }

    /** Makes the website the current one. */
    public static void configure(Context context, String websiteId) {
        SessionStore.getInstance(context).setWebsiteId(websiteId);
    }

    /** Hands the push token to the chat service of the current session. */
    public static void sendToken(Context context, String token) {
        log(Logger.Level.INFO, "Crisp", "Push token sent for website " + SessionStore.getInstance(context).getWebsiteId());
    }
}
