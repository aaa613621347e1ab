/*
 * Keeps a set of running tasks and two FIFO queues. When a running task finishes, the next task
 * comes from the urgent queue, or from the pending queue if no urgent task waits.
 */
package com.obvalia.network;

import java.util.HashSet;
import java.util.LinkedList;

public class HttpTaskManager {
    private LinkedList pendingTasks = new LinkedList();
    private LinkedList urgentTasks = new LinkedList();
    private HashSet runningTasks = new HashSet();

    public void onTaskFinished(HttpTask task) {
        // A task that is not in the running set, such as a queued one being cancelled, starts
        // nothing.
        if (this.runningTasks.remove(task)) {
            HttpTask nextTask = null;
            if (!this.urgentTasks.isEmpty()) {
                nextTask = (HttpTask)this.urgentTasks.removeFirst();
            } else if (!this.pendingTasks.isEmpty()) {
                nextTask = (HttpTask)this.pendingTasks.removeFirst();
            }

            if (null != nextTask) {
                this.runningTasks.add(nextTask);
                nextTask.execute();
            }
        }
    }

    public boolean removeTask(HttpTask task) {
        // Short-circuits: a task found in pending is not searched for in urgent, and only the
        // first match is removed.
        return this.pendingTasks.remove(task) || this.urgentTasks.remove(task);
    }
}
