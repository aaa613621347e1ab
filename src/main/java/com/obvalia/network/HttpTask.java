/*
 * Base class for one HTTP request; each subclass supplies performRequest. execute runs the request
 * on a new ThreadPool and times the background work into duration. Then onMainThread clears the
 * task's state and, once a result is set, notifies the task listener, the static global listener
 * and the task manager. cancel tears down the same state early, and the static activeTasks map
 * tracks tasks from construction or execute until they finish or are cancelled.
 */
package com.obvalia.network;

import com.obvalia.network.logger.NetworkLogManager;
import com.obvalia.network.util.ThreadPool;

import java.util.LinkedHashMap;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class HttpTask {
    private HttpTaskManager taskManager;
    private ThreadPool threadPool;
    private Object tag;
    private static Listener globalListener;
    /**
     * Used as a weak set, since every put stores null; tasks that become unreachable drop out of
     * it on their own.
     */
    private static final WeakHashMap activeTasks;
    protected Listener listener;
    protected LinkedHashMap params;
    protected HttpEngine engine;
    protected JSONObject body;
    protected String url;
    protected boolean cacheable;
    protected int threadPoolSize;

    public int duration;
    public HttpEngine.Result result;

    public HttpTask(String url, HttpEngine engine, JSONObject body, Listener listener) {
        this.cacheable = true;
        this.threadPoolSize = 0;
        this.body = body;
        this.url = url;
        this.listener = listener;
        // A null engine falls back to the shared HttpEngine instance.
        this.engine = engine == null ? HttpEngine.getInstance() : engine;
        activeTasks.put(this, null);
    }

    public HttpTask(String url, HttpEngine engine, Listener listener) {
        this(url, engine, null, listener);
    }

    static HttpTaskManager getTaskManager(HttpTask task) {
        return task.taskManager;
    }

    static ThreadPool getThreadPool(HttpTask task){
        return task.threadPool;
    }

    static void assignTag(HttpTask task, Object tag){
        task.tag = tag;
    }

    static void assignThreadPool(HttpTask task, ThreadPool threadPool){
        task.threadPool = threadPool;
    }

    static Listener getGlobalListener(){
        return globalListener;
    }

    static WeakHashMap getActiveTasks(){
        return activeTasks;
    }

    private void onRelease(){

    }

    public void cancel(){
        // Clearing the field also makes any later onMainThread from the cancelled pool do nothing,
        // because it checks that it is still the current pool.
        if (null != this.threadPool) {
            this.threadPool.cancel();
            this.threadPool = null;
        }

        activeTasks.remove(this);
        this.tag = null;
        this.listener = null;
        // Removes the task from the manager's queues and, if the task was running, frees its slot
        // so the manager can start the next one.
        if (null != this.taskManager) {
            this.taskManager.removeTask(this);
            this.taskManager.onTaskFinished(this);
        }
        this.onRelease();
    }

    public HttpTask execute() {
        // A second execute while a pool is set does nothing and returns this, so a task never has
        // two runs going at once.
        if (null == this.threadPool) {
            activeTasks.put(this, null);
            this.threadPool = new ThreadPool(this.threadPoolSize) {
                @Override
                protected void onBackground() {
                    long startTime = System.currentTimeMillis();
                    HttpTask.this.performRequest();
                    HttpTask.this.duration = (int)(System.currentTimeMillis() - startTime);
                }

                @Override
                protected void onMainThread() {
                    // Skips completions from a pool that was cancelled or replaced after it
                    // started.
                    if (this == HttpTask.getThreadPool(HttpTask.this)) {
                        HttpTask.getActiveTasks().remove(HttpTask.this);
                        HttpTask.assignThreadPool(HttpTask.this, null);
                        // With no result the task is only untracked; no listener, manager or auth
                        // callback runs.
                        if (null != HttpTask.this.result) {
                            HttpTask.assignTag(HttpTask.this, null);
                            Listener listener = HttpTask.this.listener;
                            // The listener is cleared before it is called, so each run notifies it
                            // at most once.
                            HttpTask.this.listener = null;
                            if (null != listener) {
                                listener.onTaskFinish(HttpTask.this);
                            }

                            if (null != HttpTask.getGlobalListener()) {
                                HttpTask.getGlobalListener().onTaskFinish(HttpTask.this);
                            }

                            if (null != HttpTask.getTaskManager(HttpTask.this)) {
                                HttpTask.getTaskManager(HttpTask.this).onTaskFinished(HttpTask.this);
                            }

                            // Runs after every listener has seen the result.
                            int errorCode = HttpTask.this.result.getErrorCode();
                            if(-12 == errorCode || -11 == errorCode){
                                //登陆token失效
                                NetworkLogManager.INSTANCE.onAuthFail();
                            }
                        }
                    }
                }
            };
            this.threadPool.execute();
        }

        return this;
    }

    protected abstract void performRequest();

    /** The result under the name some callers read it by. */
    public HttpEngine.Result getM_result() {
        return result;
    }

    public JSONObject getBody() {
        return this.body;
    }

    /**
     * If a run is already going, the new listener still replaces the old one and receives that
     * run's result.
     */
    public HttpTask executeWith(Listener listener) {
        this.listener = listener;
        return this.execute();
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    static {
        activeTasks = new WeakHashMap();
    }

    public interface Listener {
        void onTaskFinish(HttpTask task);
    }
}
