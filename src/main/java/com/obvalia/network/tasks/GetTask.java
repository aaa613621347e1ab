/*
 * Runs a GET of url through the engine with the task's params, a cache flag and a retry flag, and
 * keeps the engine's result in the inherited result field.
 */
package com.obvalia.network.tasks;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

public class GetTask extends HttpTask {
    private final boolean retryOnFail;
    private final boolean useCache;

    @Override // com.obvalia.network.HttpTask
    protected void performRequest() {
        this.result = this.engine.get(this.url, this.useCache, this.params, this.retryOnFail);
    }

    public GetTask(String url, boolean useCache, HttpEngine engine, boolean retryOnFail, HttpTask.Listener listener) {
        super(url, engine, listener);
        this.useCache = useCache;
        this.retryOnFail = retryOnFail;
    }

    /**
     * This shorter constructor turns retry on.
     */
    public GetTask(String url, boolean useCache, HttpEngine engine, HttpTask.Listener listener) {
        this(url, useCache, engine, true, listener);
    }
}
