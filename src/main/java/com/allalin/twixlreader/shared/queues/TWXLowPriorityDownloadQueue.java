/*
 * Keeps the ids of content items sent to the low-priority background download pool, capped at
 * three threads, so isInQueue reports them as pending until completed drops them.
 */
package com.allalin.twixlreader.shared.queues;

import java.util.ArrayList;

import needle.Needle;

public final class TWXLowPriorityDownloadQueue {


    public static ArrayList<String> list = new ArrayList<>();

    private TWXLowPriorityDownloadQueue() {
    }

    public static void completed(String contentItemId) {
        try {
            list.remove(contentItemId);
        } catch (Exception ignored) {
        }
    }

    public static boolean isInQueue(String contentItemId) {
        boolean result = false;
        try {
            if (list.size() > 0) {
                // Scans every entry without stopping at the first match, and any exception during
                // the scan leaves the result false.
                for (int c = 0; c < list.size(); c++) {
                    if (list.get(c).equals(contentItemId)) {
                        result = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }


    public static void execute(Runnable command, String contentItemId) {
        // The id is added before the task is submitted, so isInQueue already answers true while
        // the command waits for a thread.
        list.add(contentItemId);
        Needle.onBackgroundThread().withTaskType("download-low").withThreadPoolSize(3).execute(command);
    }


}
