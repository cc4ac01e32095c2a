package im.crisp.client.external.notification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import im.crisp.client.R;
import im.crisp.client.external.ChatActivity;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.storage.ChannelStore;
import im.crisp.client.internal.storage.SessionStore;
import im.crisp.client.internal.theme.ThemeColors;
import im.crisp.client.internal.util.PermissionChecker;
import im.crisp.client.internal.util.ResourceResolver;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <h1>Crisp Notification class</h1>
 * Provides methods and utils to enable Firebase Cloud Messaging with Crisp.
 */
public final class CrispNotificationClient {

    /**
     * onToken receives null when the fetch failed or produced no token.
     */
    public interface TokenCallback {
        void onToken(@Nullable String token);
    }

    /**
     * Notification prompt state when asked permission to receive notifications
     */
    public enum PromptState {
        /**
         * Not asked yet
         */
        NONE,

        /**
         * Asked, but no reply received yet
         */
        ASKED,

        /**
         * Asked and replied
         */
        REPLIED
    }

    /**
     * This is stored per website once a channel is created. createChannel skips any website whose
     * stored version is at least this value, so raising it makes every website's channel go
     * through creation again on the next init.
     */
    private static final int CHANNEL_VERSION = 1;

    /**
     * These are keys of the FCM data payload. website_id, session_id and sender are also used as
     * intent extra names, so getWebsite, getSessionId and isCrispIntent read back what
     * putCrispExtras wrote.
     */
    private static final String TITLE_KEY = "title";
    private static final String BODY_KEY = "body";
    private static final String WEBSITE_ID_KEY = "website_id";
    private static final String SESSION_ID_KEY = "session_id";
    private static final String SENDER_KEY = "sender";

    private static final String CRISP_SENDER = "crisp";
    /**
     * These are the manifest meta-data keys Firebase Messaging uses for its own default icon and
     * color. Reading them here makes Crisp notifications match the app's FCM ones.
     */
    private static final String ICON_META_KEY = "com.google.firebase.messaging.default_notification_icon";
    private static final String COLOR_META_KEY = "com.google.firebase.messaging.default_notification_color";

    /**
     * The sender mark is what isCrispIntent and openChatbox look for. Null ids are stored as null
     * extras.
     */
    private static void putCrispExtras(@NonNull Intent intent, @Nullable String websiteId, @Nullable String sessionId) {
        intent.putExtra(SENDER_KEY, CRISP_SENDER);
        intent.putExtra(WEBSITE_ID_KEY, websiteId);
        intent.putExtra(SESSION_ID_KEY, sessionId);
    }

    private static void createChannel(@NonNull Context context, @NonNull String websiteId, @NonNull String websiteName) {
        // Notification channels exist only from API 26. Below that, the sound, lights and priority
        // set in handleNotification are used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ChannelStore store = ChannelStore.getInstance(context);
        boolean existing = store.getChannelVersion(websiteId) >= CHANNEL_VERSION;
        if (existing) {
            return;
        }
        // Create channel
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The channel ID is formatted from websiteId with the same string resource
        // handleNotification uses. Both must produce the same ID, or posted notifications target a
        // channel that does not exist.
        NotificationChannel channel = new NotificationChannel(
                context.getString(R.string.crisp_sdk_notification_channel_id, websiteId),
                context.getString(R.string.crisp_sdk_notification_channel_name, websiteName),
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(false);
        channel.setSound(
                getSoundUri(context),
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                        .build()
        );
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLightColor(getNotificationColor(context, websiteId));
        // For a channel that already exists, Android keeps the user's settings. Changes to sound
        // or importance here do not reach channels created earlier.
        notificationManager.createNotificationChannel(channel);
        // The website id appears in the log only at DEBUG level or finer.
        Crisp.log(Logger.Level.INFO, "Crisp", "Notification channel created for website"
                + (Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG) ? " " + websiteId : ""));
        // The version is saved only after creation has run, so if an earlier step throws, the next
        // init tries again.
        store.setChannelVersion(websiteId, CHANNEL_VERSION);
    }

    /**
     * Retrieves the default notification color for the app.
     * Priority:
     * <ol>
     * <li>Firebase Meta data (FCM)</li>
     * <li>Crisp's theme</li>
     * </ol>
     *
     * @param context Base context for the app
     * @return Notification color
     */
    private static int getNotificationColor(@NonNull Context context, @NonNull String websiteId) {
        Bundle metaData = getMetaData(context);
        // The meta-data holds a color resource ID. 0 means the key is absent, and the theme color
        // for the website is used instead.
        int attrColor = metaData != null ? metaData.getInt(COLOR_META_KEY, 0) : 0;
        if (attrColor != 0) {
            return context.getResources().getColor(attrColor);
        } else {
            return ThemeColors.Companion.getThemeColor(context, websiteId).getRegular(context, websiteId);
        }
    }

    /**
     * Retrieves the default notification icon for the app.
     * Priority:
     * <ol>
     * <li>Firebase Meta data (FCM)</li>
     * <li>Crisp's default icon</li>
     * </ol>
     *
     * @param context Base context for the app
     * @return Notification's icon drawable resource ID
     */
    @DrawableRes
    private static int getNotificationIcon(@NonNull Context context) {
        Bundle metaData = getMetaData(context);

        // The built-in icon is used when the app has no meta-data or this key is missing.
        return metaData != null
                ? metaData.getInt(ICON_META_KEY, R.drawable.crisp_sdk_notification_icon)
                : R.drawable.crisp_sdk_notification_icon;
    }

    @NonNull
    private static Intent createChatIntent(
            @NonNull Context context,
            @Nullable String websiteId,
            @Nullable String sessionId
    ) {
        Intent intent = new Intent(context, ChatActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already in the task and removes anything
        // above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCrispExtras(intent, websiteId, sessionId);
        return intent;
    }

    @Nullable
    private static PendingIntent createContentIntent(
            @NonNull Context context,
            @Nullable TaskStackBuilder parentStack,
            boolean startApp,
            @Nullable String websiteId,
            @Nullable String sessionId
    ) {
        // Prepare parent stack
        TaskStackBuilder stack = parentStack;
        // Without a caller stack, the back stack is built from the app's launch intent. That can
        // be null, and then the notification gets no tap action.
        if (stack == null) {
            stack = createBackStack(context);
        }
        // Add callback screen
        if (stack != null) {
            // Only with startApp is a chat intent created. Otherwise the Crisp extras go on the
            // stack's last intent, so the app's own screen receives them and can pass the intent
            // to openChatbox.
            if (startApp) {
                Intent chatIntent = createChatIntent(context, websiteId, sessionId);
                stack.addNextIntent(chatIntent);
            } else {
                // On an empty stack lastIndex is -1, and no intent is touched.
                int lastIndex = stack.getIntentCount() - 1;
                if (lastIndex >= 0) {
                    Intent endIntent = stack.editIntentAt(lastIndex);
                    if (endIntent != null) {
                        putCrispExtras(endIntent, websiteId, sessionId);
                    }
                }
            }
        }
        // Build pending intent: one request code per website, so each website's notification keeps
        // its own extras
        return stack != null
                ? stack.getPendingIntent(Objects.hashCode(websiteId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : null;
    }

    @Nullable
    private static TaskStackBuilder createBackStack(@NonNull Context context) {
        TaskStackBuilder stack = TaskStackBuilder.create(context);
        // Add parent screen to the back stack
        Intent appLaunchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (appLaunchIntent != null) {
            stack.addNextIntent(appLaunchIntent);
            return stack; // With parent screen
        } else {
            return null; // Stack is empty
        }
    }

    /**
     * Objects.equals treats two nulls as equal. A null pair of ids matches when the store has no
     * website and no joined session.
     */
    private static boolean matchesCurrentSession(@NonNull Context context, @Nullable String websiteId, @Nullable String sessionId) {
        SessionStore store = SessionStore.getInstance(context);
        String currentWebsiteId = store.getWebsiteId();
        @Nullable SessionJoinedEvent currentSessionEvent = store.getSessionJoinedEvent();
        String currentSessionId = currentSessionEvent != null ? currentSessionEvent.getSessionId() : null;

        return Objects.equals(websiteId, currentWebsiteId)
                && Objects.equals(sessionId, currentSessionId);
    }

    private static boolean hasSession(@NonNull Context context, @Nullable String websiteId, @Nullable String sessionId) {
        // A payload without website_id never matches a stored session.
        if (websiteId == null) {
            return false;
        }
        SessionStore store = SessionStore.getInstance(context);
        @Nullable SessionJoinedEvent sessionEvent = store.getSessionJoinedEventForWebsite(websiteId);
        String expectedSessionId = sessionEvent != null ? sessionEvent.getSessionId() : null;

        // If the website has no joined session, only a null sessionId matches.
        return Objects.equals(sessionId, expectedSessionId);
    }

    private static boolean hasActiveNotification(
            @NonNull Context context,
            @NonNull String groupKey
    ) {
        // Notifications are matched by tag, because handleNotification posts with the website id
        // as tag.
        List<StatusBarNotification> activeNotifications = NotificationManagerCompat.from(context).getActiveNotifications();

        for (StatusBarNotification notification : activeNotifications) {
            if (groupKey.equals(notification.getTag())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The shorter overloads fill in startApp = true and parentStack = null.
     */
    public static void handleNotification(@NonNull Context context, @NonNull RemoteMessage message) {
        CrispNotificationClient.handleNotification(context, message, true);
    }

    public static void handleNotification(@NonNull Context context, @NonNull RemoteMessage message, boolean startApp) {
        CrispNotificationClient.handleNotification(context, message, null, startApp);
    }

    public static void handleNotification(@NonNull Context context, @NonNull RemoteMessage message, @Nullable TaskStackBuilder parentStack) {
        CrispNotificationClient.handleNotification(context, message, parentStack, true);
    }

    /**
     * The lint warning is suppressed because canPostNotifications is checked before notify is
     * reached.
     */
    @SuppressLint("MissingPermission")
    public static void handleNotification(
            @NonNull Context context,
            @NonNull RemoteMessage message,
            @Nullable TaskStackBuilder parentStack,
            boolean startApp
    ) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Both checks are needed. Notifications can be switched off for the app even when the API
        // 33 permission is granted.
        if (!notificationManager.areNotificationsEnabled() || !canPostNotifications(context)) {
            Crisp.log(Logger.Level.WARN, "Crisp", "Notifications are disabled or permission is denied");
            return;
        }
        // Parse message for body explanation
        Map<String, String> messageData = message.getData();
        // Missing payload keys give null values. A null website or session id is rejected by
        // hasSession below.
        String title = messageData.get(TITLE_KEY);
        String body = messageData.get(BODY_KEY);
        String websiteId = messageData.get(WEBSITE_ID_KEY);
        String sessionId = messageData.get(SESSION_ID_KEY);
        // The notification shows when FCM says the message was sent, not when it arrived.
        long timestamp = message.getSentTime();

        // Notifications for sessions not stored on this device are dropped, so tapping one never
        // leads to an unknown session.
        if (!hasSession(context, websiteId, sessionId)) {
            Crisp.log(
                    Logger.Level.WARN, "Crisp", "Notification session "
                            + (Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG) ? sessionId + " (website: " + websiteId + ") " : "")
                            + "not found, ignoring..."
            );
            return;
        }
        // Build notification
        String channelId = context.getString(R.string.crisp_sdk_notification_channel_id, websiteId);
        int icon = getNotificationIcon(context);
        int color = getNotificationColor(context, websiteId);
        PendingIntent pendingIntent = createContentIntent(context, parentStack, startApp, websiteId, sessionId);
        // When a notification for this website is already shown, the new one replaces it, since
        // the tag and id on notify are the same. Its body is prefixed with a "[…]" line. For
        // example, body Hi becomes "[…]\nHi".
        boolean expanding = hasActiveNotification(context, websiteId);
        StringBuilder notificationBody = new StringBuilder();
        if (expanding) {
            notificationBody.append("[…]").append("\n");
        }
        // StringBuilder appends a missing body as the text "null".
        notificationBody.append(body);

        // Sound, lights (500 ms on, 2000 ms off) and priority set here only matter below API 26.
        // From 26 on, the channel's settings apply.
        Notification notification =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(notificationBody.toString())
                        .setWhen(timestamp)
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setContentIntent(pendingIntent)
                        .setColor(color)
                        .setLights(color, 500, 2000)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                        .setSound(getSoundUri(context))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .build();
        // Post notification
        notificationManager.notify(websiteId, 0, notification);
    }

    public static boolean canPostNotifications(@NonNull Context context) {
        // Notification permission is not required before API 33 (Tiramisu)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return PermissionChecker.getInstance().hasPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    private static Uri getSoundUri(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        return Uri.parse(
                "android.resource://" + appContext.getPackageName() + "/" +
                        ResourceResolver.getRawResourceId(context, "crisp_chat_message_receive")
        );
    }

    /**
     * The callback is called exactly once. It gets the token on success with a non-null result,
     * and null in every other case.
     */
    private static void dispatchTokenResult(TokenCallback callback, Task<String> task) {
        String token = null;
        if (task.isSuccessful()) {
            token = task.getResult();
            if (token != null) {
                // The token itself is logged only at DEBUG level or finer.
                Crisp.log(Logger.Level.INFO, "Crisp", "FCM registration token fetched"
                        + (Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG) ? " " + token : ""));
                callback.onToken(token);
                return;
            }
        }
        // Extract exception (if any)
        Exception exception = task.getException();
        // A successful task with a null result has no exception, and then the failure is logged
        // without a cause.
        String exceptionCause = exception != null ? exception.getLocalizedMessage() : null;
        // Token is null
        Crisp.log(Logger.Level.WARN, "Crisp", "FCM registration token fetch failed"
                + (exceptionCause != null ? " (cause: " + exceptionCause + ")" : ""));
        // token is still null here, either because the task failed or because its result was null.
        callback.onToken(token);
    }

    @Nullable
    private static Bundle getMetaData(@NonNull Context context) {
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    );
            // metaData is null when the manifest declares no meta-data entries. Callers then fall
            // back to Crisp's defaults.
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to Crisp's defaults
            return null;
        }
    }

    /**
     * Initialize Firebase Cloud Messaging for receiving remote notifications.
     * <p>
     * Enables FCM auto-init and creates the website's notification channel on API 26 and higher.
     *
     * @param context     Base context.
     * @param websiteId   Website ID of the current session.
     * @param websiteName Human-readable name of the website.
     */
    public static void initFirebase(@NonNull Context context, @NonNull String websiteId, @NonNull String websiteName) {
        Crisp.log(Logger.Level.INFO, "Crisp", "FCM init");
        // Enable Firebase
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Create notification channel
        createChannel(context, websiteId, websiteName);
    }

    /**
     * Checks whether Firebase is configured.
     *
     * @return Whether Firebase is configured properly.
     */
    public static boolean isFirebaseConfigured() {
        boolean result;
        try {
            // This throws IllegalStateException when the default Firebase app was never
            // initialised, and that is the only failure caught here.
            FirebaseApp.getInstance();
            result = true;
        } catch (IllegalStateException exception) {
            result = false;
            Crisp.log(Logger.Level.WARN, "Crisp", "Firebase is not configured, notifications are disabled.");
        }
        return result;
    }

    /**
     * Fetches the FCM registration token.
     *
     * @param listener Token callback called with the token fetched from FCM. Can be null if the token is not available.
     */
    public static void fetchToken(@NonNull TokenCallback listener) {
        // With no executor given, the completion listener runs on the main thread.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> dispatchTokenResult(listener, task));
    }

    /**
     * Retrieve the Session ID of a notification's Intent.
     *
     * @param intent Received notification intent.
     * @return Session ID of the Intent.
     */
    public static String getSessionId(@NonNull Intent intent) {
        return intent.getStringExtra(SESSION_ID_KEY);
    }

    /**
     * Retrieve the Website ID of a notification's Intent.
     *
     * @param intent Received notification intent.
     * @return Website ID of the Intent.
     */
    public static String getWebsite(@NonNull Intent intent) {
        return intent.getStringExtra(WEBSITE_ID_KEY);
    }

    /**
     * Check whether an Intent comes from Crisp in Android application.
     *
     * @param intent The Intent, whose extras are to be checked for Crisp origin.
     * @return Whether the Intent has come from Crisp.
     */
    public static boolean isCrispIntent(@NonNull Intent intent) {
        // The constant is on the left, so a missing extra gives false instead of throwing.
        return CRISP_SENDER.equals(intent.getStringExtra(SENDER_KEY));
    }

    /**
     * Check whether a RemoteMessage comes from Crisp in Android application.
     *
     * @param remoteMessage Remote Message to check its Crisp origin.
     * @return Whether the message has a property of Crisp.
     */
    public static boolean isCrispNotification(@NonNull RemoteMessage remoteMessage) {
        return CRISP_SENDER.equals(remoteMessage.getData().get(SENDER_KEY));
    }

    /**
     * Check whether the given intent's session is the current session.
     *
     * @param context Base context.
     * @param intent  The Intent, whose session ID is to be checked against the current session.
     * @return Whether the given intent's session is the current session.
     */
    public static boolean isCurrentSession(@NonNull Context context, @NonNull Intent intent) {
        return matchesCurrentSession(
                context,
                intent.getStringExtra(WEBSITE_ID_KEY),
                intent.getStringExtra(SESSION_ID_KEY)
        );
    }

    /**
     * Check whether the given intent's session exist in the system.
     *
     * @param context Base context.
     * @param intent  The Intent, whose session ID is to be checked if exists.
     * @return Whether the given intent's session is exists.
     */
    public static boolean isSessionExist(@NonNull Context context, @NonNull Intent intent) {
        return hasSession(
                context,
                intent.getStringExtra(WEBSITE_ID_KEY),
                intent.getStringExtra(SESSION_ID_KEY)
        );
    }

    /**
     * Open the chatbox of an Intent. If the Intent's session is neither the current one nor an existing one, abort.
     *
     * @param context Base context needed to start an activity.
     * @param intent  The Intent to process the session ID from.
     * @return Whether the chatbox (ChatActivity) has been opened.
     */
    public static boolean openChatbox(@NonNull Context context, @NonNull Intent intent) {
        if (!isCrispIntent(intent)) {
            Crisp.log(Logger.Level.WARN, "Crisp", "Intent is not a Crisp one, abort chatbox opening...");
            return false;
        }
        String websiteId = intent.getStringExtra(WEBSITE_ID_KEY);
        String sessionId = intent.getStringExtra(SESSION_ID_KEY);
        boolean loggable = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        String sessionLabel = websiteId != null && sessionId != null
                ? sessionId + " (website: " + websiteId + ") "
                : null;

        // The current session is checked first, and the chatbox opens without reconfiguring. Only
        // a different stored session triggers Crisp.configure.
        if (matchesCurrentSession(context, websiteId, sessionId)) {
            Crisp.log(Logger.Level.INFO, "Crisp", "Session "
                    + (loggable ? sessionLabel : "") + "is current, opening chatbox...");
            context.startActivity(new Intent(context, ChatActivity.class));
            return true;
        } else if (hasSession(context, websiteId, sessionId)) {
            Crisp.log(Logger.Level.INFO, "Crisp", "Session "
                    + (loggable ? sessionLabel : "")
                    + "exists, switching website and opening chatbox...");
            // The website is switched before ChatActivity is started, so the chat opens on the
            // notification's website.
            Crisp.configure(context, websiteId);
            context.startActivity(new Intent(context, ChatActivity.class));
            return true;
        } else {
            Crisp.log(Logger.Level.WARN, "Crisp", "Session "
                    + (loggable ? sessionLabel : "") + "not found, abort chatbox opening...");
            return false;
        }
    }

    /**
     * Push the new FCM Token to Crisp SDK in order to update the session's token.
     *
     * @param context Base context.
     * @param token   Token to be sent to Crisp SDK in order to update the session's token.
     */
    public static void sendTokenToCrisp(@NonNull Context context, @NonNull String token) {
        SessionStore store = SessionStore.getInstance(context);
        // Crisp.sendToken is called only when updatePushToken returns true.
        if (store.updatePushToken(token)) {
            Crisp.sendToken(context, token);
        }
    }
}
