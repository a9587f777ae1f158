package com.tapsdk.tapad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertTrue("one hold is left", waiter.isAlive());
        gate.release("ad");
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }
}
