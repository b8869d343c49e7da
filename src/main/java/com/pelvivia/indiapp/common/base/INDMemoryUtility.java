/*
 * Keeps one lazily created instance that logs Java heap figures in megabytes, tagged with a random
 * id chosen when the instance is made. getInstance publishes the instance through a volatile field
 * with double-checked locking on the class, so callers on any thread get the same object.
 * logMemory reads the Runtime figures and writes a debug log line, and also reports it to Rollbar
 * when isRollbarEnabled is true.
 */
package com.pelvivia.indiapp.common.base;

import android.util.Log;

import com.rollbar.android.Rollbar;

import java.util.UUID;

public class INDMemoryUtility {

    private static volatile INDMemoryUtility sMemoryUtility;

    private String uuid;

    private boolean isRollbarEnabled = false;

    private INDMemoryUtility() {
        // Construction fails once the shared field is set, so a second instance cannot be made by
        // calling the constructor again.
        if (sMemoryUtility != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static INDMemoryUtility getInstance() {
        if (sMemoryUtility == null) {
            synchronized(INDMemoryUtility.class) {
                if (sMemoryUtility == null) {
                    INDMemoryUtility memoryUtility = new INDMemoryUtility();
                    // Every message from this instance carries this id, so its lines can be
                    // grouped. It is set before the instance is published.
                    memoryUtility.uuid = UUID.randomUUID().toString();
                    sMemoryUtility = memoryUtility;
                }
            }
        }

        return sMemoryUtility;
    }

    public void logMemory(String tag) {

        final Runtime runtime = Runtime.getRuntime();
        // Used memory is total minus free, and integer division by 1048576 truncates to whole
        // megabytes: 52,428,800 bytes gives 50.
        final long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        final long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
        // This is headroom up to the heap limit, not free memory: max 256 and used 50 give 206.
        final long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

        String message = String.format("%s ( %s ) :: Max: %d, Used: %d, Avail: %d",
                tag,
                uuid,
                maxHeapSizeInMB,
                usedMemInMB,
                availHeapSizeInMB);

        Log.d(INDMemoryUtility.class.getSimpleName(), message);

        if (isRollbarEnabled) {
            Rollbar.reportMessage(message, "info");
        }
    }
}
