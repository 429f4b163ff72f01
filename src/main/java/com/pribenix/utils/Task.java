package com.pribenix.utils;

/**
 * A task that can be independently scheduled to run later.  The Task must
 * perform its actions when "perform" is called and should return when its
 * actions are either complete or are scheduled to complete later.  A task is
 * considered complete when it returns from "perform."
 * <br><br>
 * The Task must provide its name on "getName," so its actions can be
 * properly logged.
 */
public interface Task {
    /**
     * Returns the name of this task.  This is used for logging purposes.
     * @return The name of this task.
     */
    public abstract String getName();
    /**
     * The Task is now scheduled to run.  When the method returns (by
     * completing or scheduling action for the Task), the Task is considered
     * complete.
     */
    public abstract void perform();
}
