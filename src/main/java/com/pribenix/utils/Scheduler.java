package com.pribenix.utils;

import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * A simple scheduler allows you to schedule some tasks on a timely basis.
 * <P>
 *
 */
public class Scheduler implements Runnable {

    /**
     * platform scheduler thread.
     */
    private Thread schedThread;

    /** platform task thread pool */
    private Pool taskThreadPool;

    /** platform name */
    private String name;

    /**
     * the task queue
     */
    private Vector tasks;

    /** indicator if platform scheduler is stopped. */
    private volatile boolean stopped;

    /**
     * Creates a scheduler; the heart beat is ignored.
     * @param heartBeat the HB.
     * @param name the name.
     */
    public Scheduler(int heartBeat, String name) {
        this(name);
    }

    /**
     * Creates a scheduler.
     * @param name the name.
     */
    public Scheduler(String name) {
        this.name = name;
        // tasks stays sorted by runTime. The sentinel at the end keeps elementAt(0) valid and
        // gives scheduleTask a slot to insert before.
        tasks = new Vector();
        // sentinel element that is never due
        tasks.addElement(new TaskElement(Long.MAX_VALUE, null));
        // Pool threads are created in this group as well.
        ThreadGroup tg = new ThreadGroup("SchedulerGroup-" + name);
        taskThreadPool = new TaskThreadPool(tg);
        stopped = false;
        schedThread = new Thread(tg, this, "Scheduler-" + name);
        try {
            // A daemon thread does not keep the JVM alive. If this fails, the failure is logged
            // and the thread still starts.
            schedThread.setDaemon(true);
        } catch (Throwable t) {
            StaticLog.write(UtilsLogFacility.getFacility(), 5, t);
        }
        StaticLog.write(UtilsLogFacility.getFacility(), 5, "Utils_NewScheduler",
                 new Object[]{name});
        schedThread.start();
    }

    /**
     * delete a task.
     * @param handle task handler.
     * @return true if operation is successful, false otherwise.
     */
    public boolean deleteTask(Object handle) {
        synchronized (tasks) {
            int index = tasks.indexOf(handle);
            if (index >= 0) {
                tasks.removeElementAt(index);
                // The scheduler waits only for the head, so only removing the head needs to wake
                // it.
                if (index == 0) {
                    tasks.notify();
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * clock realization.
     */
    public void run() {
        // The lock is held throughout, but tasks.wait releases it so scheduleTask and deleteTask
        // can run meanwhile.
        synchronized (tasks) {
            while (!stopped()) {
                long now = System.currentTimeMillis();
                TaskElement te = (TaskElement) tasks.elementAt(0);
                if (te.runTime > now) {
                    try {
                        // Ends early on notify or on interrupt from stop(); the outer loop then
                        // rereads the head.
                        tasks.wait(te.runTime - now);
                    } catch (InterruptedException ie) {
                        StaticLog.write(UtilsLogFacility.getFacility(), 5, ie);
                    }
                    now = System.currentTimeMillis();
                }
                // Runs every due task in order. The sentinel is never due, so it ends the loop.
                while (te.runTime <= now) {
                    // The element is removed before dispatch, so a task that throws is logged and
                    // dropped, not retried.
                    tasks.removeElementAt(0);
                    try {
                        if (ApplicationContext.isNetscape()) {
                            PrivilegeManager.enablePrivilege(
                                            "30Capabilities");
                        }
                        ((TaskThread) taskThreadPool.getResource()).runTask(te.task);
                    } catch (Throwable t) {
                       
                        StaticLog.write(UtilsLogFacility.getFacility(), 2, t);
                    }

                    te = (TaskElement) tasks.elementAt(0);
                }
            }
        }
        StaticLog.write(UtilsLogFacility.getFacility(), 5, "Utils_SchedulerStopped",
                 new Object[]{name});
    }
  

    /**
     * register another a given task with specified interval.
     * @param interval <code>Scheduler</code> interval for a task.
     * @param task <code>Scheduler</code> task.
     * @return task handler if operation is successful, null otherwise.
     */
    public Object scheduleTask(long interval, Task task) {
        if (task == null) {
            throw new NullPointerException(
                    UtilsLogFacility.getString("Utils_TaskNull"));
        }
        synchronized (tasks) {
            // Equal run times go after existing ones, so they keep their scheduling order. Null is
            // returned only when runTime is not below Long.MAX_VALUE.
            long runTime = System.currentTimeMillis() + interval;

            for (int i = 0; i < tasks.size(); i++) {
                TaskElement te = (TaskElement) tasks.elementAt(i);
                if (runTime < te.runTime) {
                    Object handle = new TaskElement(runTime, task);
                    tasks.insertElementAt(handle, i);
                    // The new head is earlier than the time the scheduler is waiting for.
                    if (i == 0) {
                        tasks.notify();
                    }
                    return handle;
                }
            }
        }
        return null;
    }

    /**
     * stop a scheduler.
     * @param wait true to join the scheduler thread, false to return at once.
     */
    public  void stop(boolean wait) {
        synchronized (this) {
            stopped = true;
            // The interrupt wakes a pending wait so that run() sees stopped without sleeping out
            // the head's delay.
            schedThread.interrupt();
        }
        if (wait) {
            try {
                schedThread.join();
            } catch (InterruptedException ie) {
                StaticLog.write(UtilsLogFacility.getFacility(), 5, ie);
            }
        }
    }

    /**
     * This class represents a task thread pool.
     */
    private static class TaskThreadPool extends Pool {

        /**  runthread group */
        private ThreadGroup group;

        /**
         * Create an instance of TaskThread Pool with expire time of one hour.
         * @param group
         */
        TaskThreadPool(ThreadGroup group) {
            // 3600000 ms is one hour.
            super( -1, -1, 3600000, 0);
            this.group = group;
        }

        /**
         * Override create resource.
         * @param isFirst true if this resource creation is first time, false otherwise.
         * @return a TaskThread instance.
         */
        protected Object createResource(boolean isFirst) {
            TaskThread tt = new TaskThread(group, this);
            // The thread is started before it is handed out.
            tt.start();
            return tt;
        }

        /**
         * Override this method to dispose TaskThread.
         * @param o a TaskThread object.
         */
        protected void disposeResource(Object o) {
            ((TaskThread) o).die();
        }
    }
    
    private final synchronized boolean stopped() {
      return stopped;
    }

}
