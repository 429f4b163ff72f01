/*
 * Exercises Scheduler running Task objects, Pool limits through a counting subclass, the bounded
 * Queue and BlockingQueue, and MRSWLock. Background threads are checked with join timeouts and
 * latches. Short waits of 100 to 200 ms show that a thread is still blocked, and long ones of 5
 * seconds let it finish after the main thread releases it.
 */
package com.pribenix.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** Scheduler with Task/TaskThread on a Pool; pool limits and reaping; Queue, BlockingQueue, MRSWLock. */
class SchedulerTest {

    /**
     * Pool subclass that names each new resource "r1", "r2" and so on, and counts creations and
     * disposals so tests can see when the pool makes or drops resources.
     */
    static class Counted extends Pool {
        int created, disposed;
        Counted(int max, int maxCheckout, int minFree) { super(max, maxCheckout, 0, minFree); }
        protected Object createResource(boolean isFirst) { return "r" + (++created); }
        protected void disposeResource(Object r) { disposed++; }
    }

    private static Thread start(Runnable r) {
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    @Test
    void scheduledTaskRunsOnPooledThread() throws Exception {
        Scheduler s = new Scheduler("test");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> thread = new AtomicReference<>();
        boolean[] deletedRan = new boolean[1];
        // The handle h is kept so the task can be deleted before it runs. The first deleteTask
        // returns true, the second false because the task is already gone, and deletedRan must
        // stay false.
        Object h = s.scheduleTask(100, new Task() {
            public String getName() { return "deleted"; }
            public void perform() { deletedRan[0] = true; }
        });
        s.scheduleTask(150, new Task() {
            public String getName() { return "job"; }
            public void perform() { thread.set(Thread.currentThread().getName()); done.countDown(); }
        });
        assertTrue(s.deleteTask(h));
        assertFalse(s.deleteTask(h));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The task ran on a thread named "Task." followed by the task's getName.
        assertEquals("Task.job", thread.get());
        assertFalse(deletedRan[0]);
        assertThrows(NullPointerException.class, () -> s.scheduleTask(1, null));
        s.stop(true);
    }

    @Test
    void poolLimitsCheckoutsAndReaping() throws Exception {
        // With a limit of two, the third getResource blocks: after 200 ms it has returned nothing
        // and only two resources exist. Returning a wakes it, and it receives that same object
        // instead of a new one.
        Counted p = new Counted(2, 0, 0);
        Object a = p.getResource();
        p.getResource();
        AtomicReference<Object> third = new AtomicReference<>();
        Thread t = start(() -> third.set(p.getResource()));
        t.join(200);
        assertNull(third.get());
        assertEquals(2, p.created);
        p.returnResource(a);
        t.join(5000);
        assertSame(a, third.get());
        assertThrows(IllegalArgumentException.class, () -> p.returnResource("foreign"));

        // With a checkout limit of 1, a returned resource is disposed rather than reused, so the
        // next getResource creates r2.
        Counted once = new Counted(0, 1, 0);
        Object r = once.getResource();
        once.returnResource(r);
        assertEquals(1, once.disposed);
        assertNotSame(r, once.getResource());

        // Both resources are idle when the reap runs, and the 5 ms sleep makes their idle time
        // exceed zero. The reap disposes one and keeps one, matching the minimum free count of 1.
        Counted idle = new Counted(0, 0, 1);
        Object x = idle.getResource(), y = idle.getResource();
        idle.returnResource(x);
        idle.returnResource(y);
        Thread.sleep(5);
        idle.reapIdleResources();
        assertEquals(1, idle.disposed);
        assertEquals(1, idle.size());
    }

    @Test
    void queues() throws Exception {
        // Capacity 1 without blocking: a second enqueue throws QueueFullException, and dequeue on
        // an empty queue throws QueueEmptyException.
        Queue q = new Queue("q", 1);
        q.enqueue("a");
        assertThrows(QueueFullException.class, () -> q.enqueue("b"));
        assertEquals("a", q.dequeue());
        assertThrows(QueueEmptyException.class, q::dequeue);

        // The default BlockingQueue makes dequeue wait, so the thread is still alive after 100 ms
        // and gets "x" once it is enqueued. With both flags false, dequeue on an empty queue
        // throws instead.
        BlockingQueue bq = new BlockingQueue(1);
        AtomicReference<Object> got = new AtomicReference<>();
        Thread t = start(() -> { try { got.set(bq.dequeue()); } catch (QueueEmptyException e) { } });
        t.join(100);
        assertTrue(t.isAlive());
        bq.enqueue("x");
        t.join(5000);
        assertEquals("x", got.get());
        assertThrows(QueueEmptyException.class, new BlockingQueue(1, false, false)::dequeue);
    }

    @Test
    void blockedConsumersAndProducersAllWake() throws Exception {
        // The full queue of capacity 3 blocks both producers. The two removals run under one lock
        // on bq, so the producers see both slots freed together, and put reaches zero only if both
        // of them are woken.
        BlockingQueue bq = new BlockingQueue(3);
        CountDownLatch taken = new CountDownLatch(2), put = new CountDownLatch(2);
        Runnable take = () -> { try { bq.dequeue(); taken.countDown(); } catch (QueueEmptyException e) { } };
        Runnable give = () -> { try { bq.enqueue("f"); put.countDown(); } catch (QueueFullException e) { } };
        bq.enqueue("a"); bq.enqueue("b"); bq.enqueue("c");
        for (Runnable r : new Runnable[] { give, give }) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }
        Thread.sleep(100);
        synchronized (bq) { bq.dequeue(); bq.dequeue(); }
        assertTrue(put.await(5, TimeUnit.SECONDS), "both producers find room");
        // Clearing removes the two "f" items so that both consumers block. The two adds are then
        // made under one lock, like the removals above.
        bq.clear();
        for (Runnable r : new Runnable[] { take, take }) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }
        Thread.sleep(100);
        synchronized (bq) { bq.enqueue("d"); bq.enqueue("e"); }
        assertTrue(taken.await(5, TimeUnit.SECONDS), "both consumers get an item");
    }

    @Test
    void readersShareWriterWaits() throws Exception {
        // Two read locks are held at once, and the writer stays blocked until both are released. A
        // release that has no matching acquire throws IllegalStateException, for both the read
        // lock and the write lock.
        MRSWLock lock = new MRSWLock(true);
        lock.acquireReadLock();
        lock.acquireReadLock();
        Thread w = start(() -> { lock.acquireWriteLock(); lock.releaseWriteLock(); });
        w.join(100);
        assertTrue(w.isAlive());
        lock.releaseReadLock();
        lock.releaseReadLock();
        w.join(5000);
        assertFalse(w.isAlive());
        assertThrows(IllegalStateException.class, lock::releaseReadLock);
        assertThrows(IllegalStateException.class, lock::releaseWriteLock);
    }
}
