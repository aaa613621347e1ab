package com.obvalia.network.data;

/** A queued job's priority; the thread pool runs higher values first. */
public interface Priority {
    int getPriority();
}
