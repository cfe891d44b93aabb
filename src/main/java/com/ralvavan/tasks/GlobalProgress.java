package com.ralvavan.tasks;

/**
 * Progress shared by all the tasks of one chain, sent to the root's global progress listeners.
 */
public class GlobalProgress {

    /**
     * Number of tasks in the chain, written by the last one.
     */
    public int _nbTotalTasks;

    /**
     * Tasks of the chain finished so far; for example, 2 with _nbTotalTasks at 5.
     */
    public int _nbFinishedTasks;

    /**
     * Sum of the progress weights of the finished tasks.
     */
    public double _progress;

    /**
     * Last progress value published by the running task.
     */
    public Object _taskProgress;
}
