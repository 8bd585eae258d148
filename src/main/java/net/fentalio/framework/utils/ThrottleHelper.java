/*
 * Runs an action only when enough time has passed since it last ran for the same key, which is
 * typeLabel joined with uniqueId. Last run times live in one static map and are read from
 * SystemClock.elapsedRealtime.
 */
package net.fentalio.framework.utils;

import android.os.SystemClock;

import java.util.HashMap;

public class ThrottleHelper
{
    private static HashMap<String,Long> sTagsAndmLastInvokeTimeMap = new HashMap<String, Long>();

    public static void invoke(String typeLabel, String uniqueId, int minInvokeDuration, Runnable action){
        clearOvertimeCache();
        String uniqueKey = typeLabel + uniqueId;
        Long lastInvokeTime = sTagsAndmLastInvokeTimeMap.get(uniqueKey);
        if(lastInvokeTime == null){
            // An unseen key counts as last run at time zero, so its first call runs.
            lastInvokeTime = 0L;
        }
        long currentTime = SystemClock.elapsedRealtime();
        // The gap must strictly exceed the minimum: with a last run at 1000 and a minimum of 500,
        // a call at 1500 is skipped and one at 1501 runs.
        if((currentTime - lastInvokeTime) > minInvokeDuration){
            // The time is stored before the action runs, so an action that throws still counts as
            // run.
            sTagsAndmLastInvokeTimeMap.put(uniqueKey, currentTime);
            action.run();
        }
    }

    private static void clearOvertimeCache(){
    }
}
