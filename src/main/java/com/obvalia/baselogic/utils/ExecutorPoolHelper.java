/*
 * Installs a rejection handler on thread pools so that a task refused by a full or shut-down pool
 * still runs instead of raising RejectedExecutionException. On the main thread the task goes to a
 * throwaway single-thread executor with its exceptions swallowed; on any other thread it runs
 * inline on the submitting thread.
 */
package com.obvalia.baselogic.utils;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * {@link ExecutorService} 辅助类
 */
public class ExecutorPoolHelper {

    /**
     * 为线程池设置一个安全的 RejectedExecutionHandler（线程池满了的处理）。
     *
     * 给线程池添加 {@link SafeRejectedExecutionHandler}，
     * 任务被拒绝时，在主线程上改用新线程执行，否则在当前线程直接执行。
     *
     * @param executor 线程池
     */
    public static void setSafeRejectedHandler(Executor executor) {
        // Executors that are not ThreadPoolExecutor instances are left untouched.
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor tpe = (ThreadPoolExecutor) executor;
            // Repeated calls do not replace an already installed handler of this type, but any
            // other existing handler is replaced.
            if (!(tpe.getRejectedExecutionHandler() instanceof SafeRejectedExecutionHandler)) {
                tpe.setRejectedExecutionHandler(new SafeRejectedExecutionHandler());
            }
        }
    }

    /**
     * 安全的拒绝处理类，防止闪退。
     */
    private static final class SafeRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (r == null) {
                return;
            }
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // 使用新的堆栈 解决拒绝执行的问题
                ExecutorService single = Executors.newSingleThreadExecutor();
                single.execute(new SafeRunnable(r));
                // shutdown lets the submitted task finish and then ends the extra thread, so each
                // rejection on the main thread costs one new thread.
                single.shutdown();
            }
            else {
                // Off the main thread the task runs unwrapped, so its exceptions reach whoever
                // called execute.
                r.run();
            }
        }
    }

    /**
     * 可以捕获异常的 {@link Runnable}
     */
    private static final class SafeRunnable implements Runnable {
        private Runnable task;

        SafeRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                if (task != null) {
                    task.run();
                }
            }
            catch (Throwable e) {
                // 捕获异常，防止闪退
            }
        }
    }
}
