/*
 * Scans every usage event from the last day and keeps the package of the newest move-to-foreground
 * event.
 */
package tools.foreground.app.detectors;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

/**
 * Finds the foreground app from usage events (Lollipop on). Needs the usage-access grant;
 * without it no events come back and the answer is "".
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ModernForegroundAppDetector {

    /**
     * Looked back over, so an app that has been in front for a long time is still found.
     */
    private static final long LOOK_BACK_MS = 24 * 60 * 60 * 1000L;

    /**
     * The package of the latest move-to-foreground event, or "" when there is none.
     */
    public String detect(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        String foreground = "";
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - LOOK_BACK_MS, now);
        // One Event object is refilled by each getNextEvent call instead of allocating a new one
        // per event.
        UsageEvents.Event event = new UsageEvents.Event();
        // Starting at Long.MIN_VALUE makes the first foreground event always win. Because the test
        // is >=, when two events share a timestamp the one read later wins. For example,
        // foreground events at 100 and 200 ms leave the package from the 200 ms event.
        long latest = Long.MIN_VALUE;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getTimeStamp() >= latest) {
                latest = event.getTimeStamp();
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }
}
