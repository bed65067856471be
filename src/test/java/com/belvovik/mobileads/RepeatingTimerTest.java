/*
 * Checks that RepeatingTimer, built with a Runnable and the argument 30, ticks after start, stops
 * ticking after pause or stop, and ticks again on a later start.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RepeatingTimerTest {
    private static void awaitTicks(AtomicInteger ticks, int count) throws InterruptedException {
        // Polls for up to two seconds in 10 ms steps.
        for (int i = 0; i < 200 && ticks.get() < count; i++) {
            Thread.sleep(10);
        }
        assertTrue(ticks.get() >= count);
    }

    /** The count once the timer has had time to settle, checked to stay so. */
    private static int settled(AtomicInteger ticks) throws InterruptedException {
        // The first wait lets a tick already under way land before the count is taken.
        Thread.sleep(100);
        int count = ticks.get();
        Thread.sleep(200);
        assertEquals(count, ticks.get());
        return count;
    }

    @Test
    public void ticksUntilPausedOrStoppedAndAgainAfterStart() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        RepeatingTimer timer = new RepeatingTimer(ticks::incrementAndGet, 30);

        timer.start();
        awaitTicks(ticks, 2);
        timer.pause();
        int paused = settled(ticks);
        timer.start();
        awaitTicks(ticks, paused + 2);
        timer.stop();
        int stopped = settled(ticks);
        // A stopped timer can be started again.
        timer.start();
        awaitTicks(ticks, stopped + 1);
        timer.stop();
    }
}
