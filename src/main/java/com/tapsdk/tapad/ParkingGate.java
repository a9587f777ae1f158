/*
 * Lets a thread wait on a string key until every acquire on that key has been matched by a
 * release. acquire raises a per-key counter in counts; release lowers it and, when it reaches
 * zero, unparks the thread recorded for that key in waiters and drops the counter. await returns
 * at once if the key has no positive counter; otherwise it records itself and parks in 100 ms
 * slices until the counter reaches zero.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

public final class ParkingGate {
    /**
     * Because each park is bounded, a waiter rechecks the counter at least every 100 ms even if it
     * is never unparked.
     */
    public static final long PARK_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(100);

    @NonNull
    public final Map<String, AtomicInteger> counts;
    @NonNull
    public final Map<String, Thread> waiters;

    public ParkingGate() {
        this(new HashMap<>(), new HashMap<>());
    }

    /**
     * Both maps are guarded by locking on the maps themselves, so they must not be modified
     * elsewhere without the same locks.
     */
    public ParkingGate(@NonNull HashMap<String, AtomicInteger> counts, @NonNull HashMap<String, Thread> waiters) {
        this.counts = counts;
        this.waiters = waiters;
    }

    public final void await(@NonNull String key) {
        AtomicInteger counter;
        synchronized (this.counts) {
            counter = this.counts.get(key);
        }
        if (counter == null || counter.get() <= 0) {
            return;
        }
        synchronized (this.waiters) {
            // Only one thread is stored per key; a later await on the same key replaces it, and
            // the replaced thread relies on the timeout to wake up.
            this.waiters.put(key, Thread.currentThread());
        }
        // The loop handles spurious wakeups and unparks that arrive before the count is zero,
        // because it returns only once the count reads 0.
        while (counter.get() > 0) {
            LockSupport.parkNanos(PARK_TIMEOUT_NANOS);
        }
    }

    public final void acquire(@NonNull String key) {
        AtomicInteger counter;
        synchronized (this.counts) {
            counter = this.counts.get(key);
            if (counter == null) {
                counter = new AtomicInteger(0);
                this.counts.put(key, counter);
            }
            // The increment happens under the counts lock, so a concurrent release cannot remove
            // this counter between lookup and increment.
            counter.incrementAndGet();
        }
    }

    public final void release(@NonNull String key) {
        AtomicInteger counter;
        synchronized (this.counts) {
            counter = this.counts.get(key);
        }
        // A release with no counter does nothing. At zero the counter is removed, unless an
        // acquire has raised it again since, so the next acquire starts again from 0.
        if (counter != null && counter.decrementAndGet() == 0) {
            Thread thread;
            synchronized (this.waiters) {
                thread = this.waiters.get(key);
                if (thread != null) {
                    this.waiters.remove(key);
                }
            }
            if (thread != null) {
                LockSupport.unpark(thread);
            }
            synchronized (this.counts) {
                // The zero check is repeated under the lock: if an acquire raised the count after
                // the decrement, the entry stays.
                if (counter.get() == 0) {
                    this.counts.remove(key);
                }
            }
        }
    }
}
