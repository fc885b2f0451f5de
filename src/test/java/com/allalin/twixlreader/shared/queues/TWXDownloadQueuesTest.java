/*
 * Tests the two download queues. The high-priority queue runs a task off the calling thread and
 * keeps its key queued until completed is called. The low-priority queue runs no more than three
 * tasks at once. Latches hold the tasks and then release them, so that concurrency can be
 * measured.
 */
package com.allalin.twixlreader.shared.queues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needle reaches Android's main looper, so the queues run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class TWXDownloadQueuesTest {

    @Test
    public void highPriorityRunsInBackgroundAndIsQueuedUntilCompleted() throws Exception {
        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicBoolean queuedWhileRunning = new AtomicBoolean();
        CountDownLatch ran = new CountDownLatch(1);
        TWXHighPriorityDownloadQueue.execute(() -> {
            thread.set(Thread.currentThread());
            // This is read inside the task, so it shows the key is already queued while the task
            // runs.
            queuedWhileRunning.set(TWXHighPriorityDownloadQueue.isInQueue("high"));
            ran.countDown();
        }, "high");

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), thread.get());
        assertTrue(queuedWhileRunning.get());
        // Finishing the task doesn't remove the key; only completed does.
        assertTrue(TWXHighPriorityDownloadQueue.isInQueue("high"));
        TWXHighPriorityDownloadQueue.completed("high");
        assertFalse(TWXHighPriorityDownloadQueue.isInQueue("high"));
    }

    @Test
    public void lowPriorityRunsAtMostThreeAtOnce() throws Exception {
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // release holds every started task, and finished counts all four tasks down.
        CountDownLatch finished = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            TWXLowPriorityDownloadQueue.execute(() -> {
                // most keeps the highest running count that any task saw on entry.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                running.decrementAndGet();
                finished.countDown();
            }, "low" + i);
        }
        // Polls for up to about 2 s until three tasks are running, then waits 200 ms more, giving
        // a fourth task time to start if the limit failed.
        for (int wait = 0; wait < 100 && running.get() < 3; wait++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(3, running.get());
        release.countDown();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // After release the fourth task runs too, and the peak stayed at three.
        assertEquals(3, most.get());

        // The last task's key stays queued after it has run, until completed is called.
        assertTrue(TWXLowPriorityDownloadQueue.isInQueue("low3"));
        TWXLowPriorityDownloadQueue.completed("low3");
        assertFalse(TWXLowPriorityDownloadQueue.isInQueue("low3"));
    }
}
