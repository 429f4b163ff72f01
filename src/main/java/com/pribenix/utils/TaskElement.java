package com.pribenix.utils;

/**
 * Pairs a task with the absolute time at which it should run.  TaskElement
 * keeps its own copy of the run time.
 */
class TaskElement {

    /** The task to run at runTime. */
    public Task task;
    /** Absolute time at which to run the task. */
    public long runTime;
    /**
     * Construct a new task element.
     * @param runTime The absolute time at which to run the task.
     * @param task The task to run at runTime.
     */
    public TaskElement(long runTime, Task task) { this.runTime = runTime; this.task = task; }
}
