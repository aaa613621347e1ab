/*
 * FutureTask with an int priority; its natural order puts higher priorities first.
 */
package com.obvalia.network;

import com.obvalia.network.data.Priority;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ComparableFutureTask extends FutureTask implements Comparable<ComparableFutureTask>, Priority {

    private int priority;

    public ComparableFutureTask(Callable task, int priority) {
        super(task);
        this.priority = priority;
    }

    @Override
    public int getPriority(){
        return this.priority;
    }

    @Override
    public int compareTo(ComparableFutureTask arg0){
        // For example, priority 5 against 2 returns -1, so the 5 task sorts ahead of the 2 task;
        // equal priorities return 0.
        if(this.getPriority() < arg0.getPriority()){
            return 1;
        }else if(this.getPriority() > arg0.getPriority()){
            return -1;
        }

        return 0;
    }
}
