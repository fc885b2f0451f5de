/*
 * Runs offline downloads of content items on a three-thread background pool and shows their
 * combined progress in one Android notification. execute registers each item at 0 percent along
 * with its byte size, progress and completed update that percentage, and addImages and imageLoaded
 * count cover images alongside. A timer created together with the notification refreshes the bar
 * every two seconds. When every item reaches 100 and every counted image has loaded, the
 * notification switches to a completion message and all batch state is reset. The public methods
 * and the timer's refresh all lock on the class.
 */
package com.allalin.twixlreader.shared.queues;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.realm.TWXContentItem;

import io.realm.Realm;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import needle.Needle;

public final class TWXOfflineDownloadQueue {

    /**
     * Percent done for each registered item, from 0 to 100; its key set is what isInQueue reports.
     */
    private static Map<String, Integer> itemProgress = new HashMap<>();
    private static Map<String, Long> sizes = new HashMap<>();
    private static int images_total = 0;
    private static int images_loaded = 0;
    /**
     * Running total of bytes still to download: execute adds each item's size and completed
     * subtracts it.
     */
    public static long fileSize = 0;
    private static NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotifyManager;
    private static Timer timer;
    /**
     * True when the next execute or addImages call must build a fresh notification and timer; it
     * is set again after a batch completes.
     */
    public static boolean needNewBuilder = true;


    private TWXOfflineDownloadQueue() {
    }

    public static synchronized void progress(String contentItemId, String progress) {
        if (itemProgress.containsKey(contentItemId)) {
            // Ids never passed to execute are ignored, and non-numeric text makes parseInt throw
            // NumberFormatException.
            itemProgress.put(contentItemId, Integer.parseInt(progress));
        }
    }

    public static synchronized void completed(String contentItemId) {
        if (itemProgress.containsKey(contentItemId)) {
            itemProgress.put(contentItemId, 100);
            try {
                // If the id has no stored size, unboxing null throws, and the error is only
                // logged.
                fileSize -= sizes.get(contentItemId);
            } catch (Exception e) {
                TWXLogger.error(e);
            }
            checkIfCompleted();
        }
    }

    private static void checkIfCompleted() {
        // Completion needs every item at 100, so with three items the sum must reach 300, and the
        // image counters must also match.
        int matchTarget = 100 * itemProgress.size();
        int matchCurrent = 0;
        try {
            for (Map.Entry<String, Integer> entry : itemProgress.entrySet()) {
                matchCurrent += entry.getValue();
            }
            if (matchTarget == matchCurrent && images_total == images_loaded) {
                mBuilder.setContentText("Download complete")
                        .setProgress(0, 0, false);
                mNotifyManager.notify(0, mBuilder.build());
                itemProgress.clear();
                sizes.clear();
                images_total = 0;
                images_loaded = 0;
                // Cancelling the timer and raising needNewBuilder lets the next batch create its
                // own notification and timer.
                timer.cancel();
                needNewBuilder = true;
            }
        } catch (ConcurrentModificationException ignored) {
        }
    }

    public static synchronized void imageLoaded(String contentItemId, String message, Context context) {
        // Only a successful load copies the cover URL into the offline field, but every call adds
        // to images_loaded, so failed images still let the batch finish.
        if (message.equals("success")) {
            Realm realm = Realm.getDefaultInstance();
            TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId, context, realm);
            realm.beginTransaction();
            if (contentItem != null) {
                contentItem.setCoverImageUrlOffline(contentItem.getCoverImageUrl());
            }
            realm.commitTransaction();
            TWXContentRepository.closeRealm(realm);
        }
        images_loaded += 1;
        checkIfCompleted();
    }

    private static synchronized void setProgressNotification() {
        // Skips the refresh after a batch has finished and before a new builder exists.
        if (!needNewBuilder) {
            int current = 0;
            for (Map.Entry<String, Integer> entry : itemProgress.entrySet()) {
                current += entry.getValue();
            }
            int calculate_items = 0;
            if (itemProgress.size() > 0) {
                // Items and images weigh equally: items at 50 and 100 give 75, and three of four
                // images give 75, so the bar shows 75.
                calculate_items = Math.round(((float) current / (100 * itemProgress.size())) * 100);
            }
            int calculate_images = 0;
            if (images_total > 0) {
                calculate_images = Math.round((float) images_loaded / images_total * 100);
            }
            int calculate_total = 0;
            if (calculate_items != 0 || calculate_images > 0) {
                // The halving is integer division, so 75 and 50 give 62 before Math.round sees the
                // value.
                calculate_total = Math.round((calculate_items + calculate_images) / 2);
            }
            mBuilder.setProgress(100, calculate_total, false);
            mNotifyManager.notify(0, mBuilder.build());
        }
    }


    public static synchronized boolean isInQueue(String contentItemId) {
        return itemProgress.containsKey(contentItemId);
    }

    public static synchronized void addImages(Context app, int sum) {
        images_total += sum;
        makeBuilderIfNeeded(app);
    }


    public static synchronized void execute(Runnable command, String contentItemId, Context app, long fileSizeLong) {
        // An id that is already registered is ignored, so its size is never counted twice.
        if (!itemProgress.containsKey(contentItemId)) {
            fileSize += fileSizeLong;
            sizes.put(contentItemId, fileSizeLong);
            itemProgress.put(contentItemId, 0);
            makeBuilderIfNeeded(app);
            Needle.onBackgroundThread().withTaskType("download-offline").withThreadPoolSize(3).execute(command);
        }
    }

    private static void makeBuilderIfNeeded(Context app) {
        // The notification manager is fetched once and kept across batches.
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (needNewBuilder) {
            needNewBuilder = false;
            mBuilder = new NotificationCompat.Builder(app);
            mBuilder.setContentTitle("Download Offline")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.ic_launcher);
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    setProgressNotification();
                }
            }, 0, 2000);// start immediately, then refresh every 2 seconds
        }
    }

}
