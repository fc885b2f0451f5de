/*
 * Tests the offline download queue. Each new item in a batch adds its size to the static fileSize,
 * and completed subtracts it. A progress notification titled Download Offline reads in progress
 * until every item and every announced cover image is done, then complete. A second test runs the
 * queue's private notification refresh on another thread while items are still being queued, so
 * the refresh reads a batch that is changing.
 */
package com.allalin.twixlreader.shared.queues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.allalin.twixlreader.shared.model.realm.TWXContentItem;

import io.realm.Realm;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TWXOfflineDownloadQueueTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** The queue's timer posts the progress notification from its own thread: waits for the text. */
    private void assertNotification(String text) throws InterruptedException {
        // Polls for up to about 5 s, because the text is updated on the queue's timer thread and
        // not at once.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (int wait = 0; wait < 100; wait++) {
            notification = shadowOf(manager).getNotification(0);
            if (notification != null && text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals("Download Offline", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    private static TWXContentItem storeItem(String id) {
        TWXContentItem item = new TWXContentItem();
        item.setId(id);
        // Only the online cover URL is set; the offline one stays null until an image load
        // succeeds.
        item.setCoverImageUrl("http://localhost/" + id + ".jpg");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(item);
        realm.commitTransaction();
        return item;
    }

    @Test
    public void batchRunsNotifiesAndCompletesWithItsImages() throws Exception {
        TWXContentItem first = storeItem("first");
        TWXContentItem second = storeItem("second");
        // fileSize is static and may still hold sizes from earlier tests, so changes are measured
        // from this baseline.
        long before = TWXOfflineDownloadQueue.fileSize;
        CountDownLatch ran = new CountDownLatch(2);
        TWXOfflineDownloadQueue.execute(ran::countDown, "first", context, 100);
        TWXOfflineDownloadQueue.execute(ran::countDown, "second", context, 40);
        // Queuing "second" again adds nothing: the expected sum is 100 + 40 = 140, not 180.
        TWXOfflineDownloadQueue.execute(ran::countDown, "second", context, 40);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals(before + 140, TWXOfflineDownloadQueue.fileSize);
        assertNotification("Download in progress");

        TWXOfflineDownloadQueue.progress("first", "50");
        // Completing "first" removes its 100, which leaves before + 40.
        TWXOfflineDownloadQueue.completed("first");
        assertEquals(before + 40, TWXOfflineDownloadQueue.fileSize);
        // Two announced images keep the batch open after both items complete.
        TWXOfflineDownloadQueue.addImages(context, 2);
        TWXOfflineDownloadQueue.completed("second");
        assertEquals(before, TWXOfflineDownloadQueue.fileSize);
        // Items are done, but two images are still due.
        assertNotification("Download in progress");

        // After a successful load, first's offline URL equals its online one; after an error,
        // second's stays null.
        TWXOfflineDownloadQueue.imageLoaded("first", "success", context);
        assertEquals(first.getCoverImageUrl(), first.getCoverImageUrlOffline());
        TWXOfflineDownloadQueue.imageLoaded("second", "error", context);
        assertNull(second.getCoverImageUrlOffline());
        // Once both images are in, whether they loaded or failed, the batch is complete and its
        // keys are gone.
        assertNotification("Download complete");
        assertFalse(TWXOfflineDownloadQueue.isInQueue("first"));

        // The next execute starts a new batch.
        TWXOfflineDownloadQueue.execute(ran::countDown, "third", context, 10);
        assertTrue(TWXOfflineDownloadQueue.isInQueue("third"));
        assertNotification("Download in progress");
        TWXOfflineDownloadQueue.completed("third");
        assertNotification("Download complete");
    }

    @Test
    public void timerSumsTheBatchWhileItemsAreQueued() throws Exception {
        // The 5000 items queued beforehand give the refresh a large batch to sum.
        for (int i = 0; i < 5000; i++) {
            TWXOfflineDownloadQueue.execute(() -> { }, "q" + i, context, 1);
        }
        // What the timer runs every 2 s, here without pause beside the queuing.
        Method refresh = TWXOfflineDownloadQueue.class.getDeclaredMethod("setProgressNotification");
        // The private refresh is called by reflection, so it can run in a tight loop on its own
        // thread.
        refresh.setAccessible(true);
        AtomicBoolean queuing = new AtomicBoolean(true);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicInteger passes = new AtomicInteger();
        // Loops the refresh until queuing ends or a call throws. invoke wraps the refresh's
        // exception, so the cause is what gets kept.
        Thread timer = new Thread(() -> {
            while (queuing.get() && failure.get() == null) {
                try {
                    refresh.invoke(null);
                } catch (Exception e) {
                    failure.set(e.getCause());
                }
                passes.incrementAndGet();
            }
        });
        timer.start();
        for (int i = 5000; i < 10000; i++) {
            // Every 50 items, wait for the next pass, so that queuing meets its sum.
            for (int seen = passes.get(); i % 50 == 0 && passes.get() == seen && failure.get() == null; ) {
                Thread.yield();
            }
            TWXOfflineDownloadQueue.execute(() -> { }, "q" + i, context, 1);
        }
        // Stopping and joining the timer first keeps later refreshes from overlapping the final
        // checks.
        queuing.set(false);
        timer.join();
        // Completing all 10000 keys, each of size 1, empties the batch.
        for (int i = 0; i < 10000; i++) {
            TWXOfflineDownloadQueue.completed("q" + i);
        }
        // Any exception thrown by a refresh while the batch grew fails the test here.
        assertNull(failure.get());
        assertNotification("Download complete");
    }
}
