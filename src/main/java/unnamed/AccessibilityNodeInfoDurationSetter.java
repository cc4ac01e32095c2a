/*
 * Passes the given Duration unchanged to the node as its minimum interval between content changes,
 * adding no checks.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class AccessibilityNodeInfoDurationSetter {
    public static void setMinContentChangeDuration(AccessibilityNodeInfo accessibilityNodeInfo, Duration minDuration) {
        accessibilityNodeInfo.setMinDurationBetweenContentChanges(minDuration);
    }
}
