package com.pribenix.utils;

/**
 * A TaskThread is a Thread attached to a Pool.  The thread waits until it
 * is notified with a task to perform.  After it performs its task, it puts
 * itself back into the Pool and waits to be notified yet again.
 */
class TaskThread extends Thread {

    private boolean alive;
    private Pool pool;
    private Task task;

    /**
     * The Task thread is created with a parent group and a thread pool.
     * @param group The thread group for this thread.
     * @param pool  The thread pool for this thread.
     */
    public TaskThread(ThreadGroup group, Pool pool) {

        super(group, "Task.wait");

        this.pool = pool;
        alive = true;
        try {
            // setDaemon must be called before start, so it is done here; as a daemon, an idle
            // pooled thread does not keep the JVM running.
            setDaemon(true);
        } catch (Throwable t) {
            // Not being a daemon thread is not fatal, so only log it.
            StaticLog.write(UtilsLogFacility.getFacility(), 5, t);
        }
    }

    /**
     * Notifies the thread that it should die.
     */
    synchronized void die() {

        alive = false;
        notify();
    }

    /**
     * Thread run method.
     */
    public synchronized void run() {

        // Wakes start(), which waits on this monitor. Since run is synchronized, the thread is
        // already in wait() by the time start() returns, so a later runTask notify is not lost.
        notify();
        while (alive) {
            setName("Task.<waiting>");
            try {
                wait();
            } catch (InterruptedException ie) {
                StaticLog.write(UtilsLogFacility.getFacility(), 2, ie);
            }
            // die() wakes the same wait(), so alive is checked before the task is used.
            if (!alive) { return; }
            setName(new StringBuffer("Task.").append(task.getName()).toString());
            StaticLog.write(UtilsLogFacility.getFacility(), 4, "Utils_ScheduleTask", new Object[] { task.getName() });
            // Only RuntimeException is caught; an Error ends this thread and it never returns to
            // the pool.
            try {
                task.perform();
            } catch (RuntimeException re) {
                StaticLog.write(UtilsLogFacility.getFacility(), 2, re);
            }
            // The task is cleared before the thread returns itself to the pool, so a finished task
            // is not kept.
            task = null;
            pool.returnResource(this);
        }
    }

    /**
     * Sets the thread's Task and notifies the thread to run it.
     * @param task The task for the thread to run
     */
    synchronized void runTask(Task task) {

        // Call only after start() has returned; otherwise the thread may not be waiting yet and
        // the notify is lost.
        this.task = task;
        notify();
    }

    /**
     * Starts the thread and waits until it is ready to accept a task.
     */
    public synchronized void start() {

        super.start();
        try {
            wait();
        } catch (InterruptedException ie) {
            StaticLog.write(UtilsLogFacility.getFacility(), 2, ie);
        }
    }
}
