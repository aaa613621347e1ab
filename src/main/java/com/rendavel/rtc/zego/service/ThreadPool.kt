/*
 * Holds one shared executor that orders waiting tasks by a Priority value instead of by arrival.
 * The core size follows the CPU count, kept between 2 and 4. Worker threads are named with a
 * running counter, so each name in a thread dump is distinct.
 */
package com.rendavel.rtc.zego.service

import java.util.concurrent.ExecutorService
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ThreadPool {

    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

    /**
     * Worked values: 8 CPUs gives min(7, 4) = 4, then max(2, 4) = 4; 2 CPUs gives min(1, 4) = 1,
     * raised to 2.
     */
    private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4))

    /**
     * With 8 CPUs this is 17.
     */
    private val MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1

    private const val KEEP_ALIVE_SECONDS = 30

    private val THREAD_FACTORY: ThreadFactory = object : ThreadFactory {
        // Starts at 1, so the first thread is rtc-zego-threadpool1; getAndIncrement keeps names
        // distinct across threads.
        private val mCount: AtomicInteger = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "rtc-zego-threadpool" + mCount.getAndIncrement())
        }
    }

    // Tasks with a higher priority are taken first; tasks without one count as 0
    var priorityQueue: PriorityBlockingQueue<Runnable> = PriorityBlockingQueue(
        64
    ) { o1, o2 ->
        val p1 = if (o1 is Priority) o1.priority else 0
        // Priority 5 runs before priority 1. The queue gives no order among equal priorities, so
        // two tasks with the same priority may run in either order.
        val p2 = if (o2 is Priority) o2.priority else 0
        return@PriorityBlockingQueue p2.compareTo(p1)
    }

    /**
     * Only a Runnable passed to execute() reaches the queue as itself; submit() wraps it in a
     * FutureTask, which is not a Priority and so ranks as 0.
     */
    val executorService: ExecutorService = ThreadPoolExecutor(
        CORE_POOL_SIZE,
        MAXIMUM_POOL_SIZE,
        KEEP_ALIVE_SECONDS.toLong(),
        TimeUnit.SECONDS,
        priorityQueue,
        THREAD_FACTORY
    )
}
