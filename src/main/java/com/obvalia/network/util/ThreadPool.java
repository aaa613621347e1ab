/*
 * Runs work on one shared, process-wide executor whose queue orders tasks by priority, and lets a
 * subclass split a job into a background part and a main-thread part. Each instance wraps a single
 * ComparableFutureTask, which the constructor builds around runTask. execute() hands that task to
 * the executor, which calls onBackground() on a pool thread and then posts onMainThread() to the
 * main looper. cancel() cancels the same task and allows interruption.
 */
package com.obvalia.network.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvalia.network.ComparableFutureTask;
import com.obvalia.network.data.Priority;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadPool {
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named network-threadpool1, network-threadpool2 and so on. The counter is
            // atomic because several callers can make the executor create threads at the same
            // time.
            return new Thread(r, "network-threadpool" + threadNumber.getAndIncrement());
        }
    };
    // 获取系统可用核心数
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    // 确定最小可执行线程数
    private static final int corePoolSize = Math.max(4, Math.min(processorCount, 8));
    // Tasks with a higher priority are taken first
    public static PriorityBlockingQueue taskQueue = new PriorityBlockingQueue<>(64, (Comparator<Runnable>) (o1, o2) -> {
        // Runnables that do not implement Priority rank as 0. The compare arguments are swapped,
        // so the larger priority sorts to the head of the queue; for example, 5 is taken before 0.
        int priority1 = 0, priority2 = 0;
        if (Priority.class.isAssignableFrom(o1.getClass())) {
            priority1 = ((Priority) o1).getPriority();
        }
        if (Priority.class.isAssignableFrom(o2.getClass())) {
            priority2 = ((Priority) o2).getPriority();
        }
        return Integer.compare(priority2, priority1);
    });
    private static final ExecutorService executor = new ThreadPoolExecutor(corePoolSize, 32, 30, TimeUnit.SECONDS, taskQueue, threadFactory);

    public static ExecutorService getExecutor() {
        return executor;
    }

    private ComparableFutureTask task;

    public ThreadPool(int priority) {
        initTask(priority);
    }

    public ThreadPool() {
        initTask(0);
    }

    private void initTask(int priority) {
        task = new ComparableFutureTask(() -> runTask(), priority);
    }


    /**
     * If onBackground throws, the error is logged and rethrown, so onMainThread is never posted
     * for that run. The null return only satisfies the callable shape of the task.
     */
    private Object runTask() {
        try {
            onBackground();
        } catch (RuntimeException e) {
            Log.e("ThreadPool", "onBackground failed", e);
            throw e;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> onMainThread());
        return null;
    }

    public void cancel() {
        task.cancel(true);
    }

    protected abstract void onBackground();

    public void execute() {
        executor.execute(task);
    }

    protected abstract void onMainThread();

}
