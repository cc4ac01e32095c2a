/*
 * Creates an ActivityManager task description from a label, an icon resource id and a primary
 * color.
 */
package unnamed;

import android.app.ActivityManager;

public abstract class TaskDescriptionFactory {
    public static ActivityManager.TaskDescription newTaskDescription(String label, int icon, int colorPrimary) {
        return new ActivityManager.TaskDescription(label, icon, colorPrimary);
    }
}
