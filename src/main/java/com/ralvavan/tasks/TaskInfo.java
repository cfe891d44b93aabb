package com.ralvavan.tasks;

/**
 * What a task needs to know to run (filled by the download tasks that read it).
 */
public class TaskInfo {
}
