/*
 * Calls a TickListener at a fixed rate on a single background thread and can pause and resume
 * while keeping its phase. start schedules ticks on a fresh executor. pause shuts the executor
 * down and records the time. A later start waits only for the rest of the interval that was cut
 * short. stop clears startTime, so the next start waits initialDelay again. Ticks run on the
 * executor's thread, not the caller's.
 */
package com.belvovik.mobileads;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RepeatingTimer {
    private final String TAG = getClass().getSimpleName();
    private ScheduledExecutorService executor;
    final TickListener listener;
    public final long interval;
    private final long initialDelay;

    public long startTime = -1;
    public long pauseTime = -1;

    public interface TickListener {
        void onTick();
    }

    /**
     * With this constructor the first tick comes one interval after start.
     */
    public RepeatingTimer(TickListener listener, int interval) {
        this(listener, interval, interval);
    }

    public RepeatingTimer(TickListener listener, long interval, long initialDelay) {
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.listener = listener;
        this.interval = interval;
        this.initialDelay = initialDelay;
    }

    public final void start() {
        // Runs only when never started, after stop, or after pause, so calling start while ticking
        // does nothing.
        if (startTime <= 0 || this.executor.isShutdown()) {
            // can start again after the timer was paused
            long delay = startTime == -1 ? initialDelay :
                    interval - (pauseTime - startTime);

            startTime = System.currentTimeMillis();
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Each tick records its time so that pause can measure how much of the
                    // interval had elapsed.
                    startTime = System.currentTimeMillis();
                    listener.onTick();
                }
            }, delay, interval, TimeUnit.MILLISECONDS);
        }
    }

    public final void stop() {
        // shutdownNow also interrupts a tick that is running.
        executor.shutdownNow();
        startTime = -1;
    }

    public final void pause() {
        executor.shutdownNow();
        pauseTime = System.currentTimeMillis();
    }
}
