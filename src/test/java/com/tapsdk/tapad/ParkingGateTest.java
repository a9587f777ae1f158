/*
 * Tests a gate that counts holds per string key and makes await block until its key has no holds
 * left. The first test uses real threads to check two points: holds are counted, and a key nobody
 * holds never blocks. The second test supplies its own waiters map, whose first lookup takes a new
 * hold while the last release is still running, to check that this late hold is not lost.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class ParkingGateTest {

    @Test
    public void awaitBlocksUntilEveryHoldOnItsKeyIsReleased() throws InterruptedException {
        ParkingGate gate = new ParkingGate();
        gate.acquire("ad");
        gate.acquire("ad");
        Thread waiter = new Thread(() -> gate.await("ad"));
        Thread other = new Thread(() -> gate.await("other"));
        waiter.start();
        other.start();
        other.join(1000);
        assertFalse("await on a key that is not held returns at once", other.isAlive());

        gate.release("ad");
        waiter.join(500);
        // After one of the two releases the waiter must still be blocked; the 500 ms join only
        // shows that it has not returned within that time.
        assertTrue("one hold is left", waiter.isAlive());
        gate.release("ad");
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void holdTakenWhileTheLastReleaseEndsIsKept() throws InterruptedException {
        ParkingGate[] gate = new ParkingGate[1];
        // Another acquire comes in after the release counted down to zero, as it looks for a waiter.
        HashMap<String, Thread> waiters = new HashMap<String, Thread>() {
            boolean cameIn;

            @Override
            public Thread get(Object key) {
                // The cameIn flag lets only the first lookup take an extra hold; without it every
                // later lookup would add another hold and the waiter could never finish.
                if (!cameIn) {
                    cameIn = true;
                    gate[0].acquire((String) key);
                }
                return super.get(key);
            }
        };
        gate[0] = new ParkingGate(new HashMap<>(), waiters);
        gate[0].acquire("ad");
        gate[0].release("ad");
        Thread waiter = new Thread(() -> gate[0].await("ad"));
        waiter.start();
        waiter.join(500);
        // The hold taken during the release leaves one hold on the key, so await keeps blocking
        // until the second release below.
        assertTrue("the later hold is still there", waiter.isAlive());
        gate[0].release("ad");
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }
}
