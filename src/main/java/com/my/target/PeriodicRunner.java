/*
 * Runs a set of callbacks together on the main thread at a fixed interval, as long as at least one
 * is registered. Callbacks sit as keys of a weak map, so one that is no longer referenced
 * elsewhere can drop out without being unregistered. register starts the timer only on the first
 * entry into an empty set, and dispatch posts itself again after each round. unregister cancels
 * the pending post once the set is empty.
 */
package com.my.target;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class PeriodicRunner {
    @NonNull
    public static final PeriodicRunner defaultInstance = new PeriodicRunner(1000);

    /**
     * Bound to the main looper, so dispatch and every callback run on the UI thread whatever
     * thread registers.
     */
    @NonNull
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @NonNull
    private final WeakHashMap<Runnable, Boolean> runnables = new WeakHashMap<Runnable, Boolean>();

    @NonNull
    private final Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            dispatch();
        }
    };

    private final int intervalMillis;

    @NonNull
    public static final PeriodicRunner create(int intervalMillis) {
        return new PeriodicRunner(intervalMillis);
    }

    private PeriodicRunner(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @AnyThread
    public void register(@NonNull Runnable runnable) {
        synchronized (PeriodicRunner.this) {
            int size = runnables.size();
            // put returns null only for a new key, so the timer starts once. For example,
            // registering A into an empty set posts dispatch, while registering B afterwards (size
            // 1) adds no second post.
            if (runnables.put(runnable, true) == null && size == 0) {
                scheduleDispatch();
            }
        }
    }

    @AnyThread
    public void unregister(@NonNull Runnable runnable) {
        synchronized (PeriodicRunner.this) {
            runnables.remove(runnable);
            if (runnables.size() == 0) {
                handler.removeCallbacks(dispatchRunnable);
            }
        }
    }

    // Runs every registered runnable and reschedules itself while any remain.
    private void dispatch() {
        synchronized (PeriodicRunner.this) {
            // Callbacks may register or unregister on this same thread, re-entering the lock.
            // Iterating a copy keeps such changes from breaking the loop.
            Set<Runnable> runnableSet = new HashSet<Runnable>(runnables.keySet());
            for (Runnable runnable : runnableSet) {
                runnable.run();
            }
            // Stops rescheduling when every callback has been removed or collected during the
            // round.
            if (runnables.keySet().size() > 0) {
                scheduleDispatch();
            }
        }
    }

    private void scheduleDispatch() {
        handler.postDelayed(dispatchRunnable, intervalMillis);
    }
}
