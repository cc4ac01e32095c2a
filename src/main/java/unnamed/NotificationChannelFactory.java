/*
 * Creates a NotificationChannel with the given id, display name and importance level.
 */
package unnamed;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
