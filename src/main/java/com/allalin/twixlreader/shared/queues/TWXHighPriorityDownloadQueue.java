/*
 * Tracks the ids of content items whose downloads were handed to the "download-high" background
 * pool, so callers can ask whether an item is still pending; execute adds the id and submits the
 * work, and completed removes it.
 */
package com.allalin.twixlreader.shared.queues;

import java.util.ArrayList;

import needle.Needle;

public final class TWXHighPriorityDownloadQueue {


    /**
     * Holds one entry per execute call, so an id submitted twice stays listed until completed has
     * run twice, since remove drops only the first match.
     */
    public static ArrayList<String> list = new ArrayList<>();

    private TWXHighPriorityDownloadQueue() {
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
        list.add(contentItemId);
        Needle.onBackgroundThread().withTaskType("download-high").execute(command);
    }


}
