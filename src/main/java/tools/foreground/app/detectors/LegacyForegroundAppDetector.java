/*
 * Asks ActivityManager for at most one running task, the most recent one, and reports the package
 * of its top activity.
 */
package tools.foreground.app.detectors;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Finds the foreground app from the top running task (before Lollipop).
 */
public class LegacyForegroundAppDetector {

    /**
     * The top task's package, or "" when there is no task.
     */
    public String detect(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        // An empty list yields the empty string, the same answer the modern detector gives when it
        // has no data.
        if (tasks.isEmpty()) {
            return "";
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
