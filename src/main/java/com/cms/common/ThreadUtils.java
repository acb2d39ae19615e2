/*
 * Creates the app's executors once, when the class loads, as static fields. Each one is a
 * DefaultThreadPool whose DefaultThreadFactory makes named daemon threads. The general pool and
 * the single-thread serial executor also have submit and execute shortcuts.
 */
package com.cms.common;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具类
 */
public final class ThreadUtils {

    /**
     * The general pool: core size is the CPU count plus one, so 9 threads on an 8-core device.
     */
    public static final ExecutorService THREAD_POOL_EXECUTOR = new DefaultThreadPool(new DefaultThreadFactory("Pool"));

    /**
     * One thread with a FIFO queue, so tasks sent through the serial methods run one at a time in
     * the order submitted.
     */
    public static final ExecutorService SERIAL_EXECUTOR = new DefaultThreadPool(1, 1, DefaultThreadPool.KEEP_ALIVE, new DefaultThreadFactory("Serial"));

    public static final ExecutorService DUAL_THREAD_EXECUTOR = new DefaultThreadPool(2, 2, DefaultThreadPool.KEEP_ALIVE, new DefaultThreadFactory("Dual"));

    public static final ExecutorService DUAL_IMAGE_THREAD_EXECUTOR = new DefaultThreadPool(2, 2, DefaultThreadPool.KEEP_ALIVE, new DefaultThreadFactory("ImageDual"));

    public static final ExecutorService DUAL_PERSONAL_THREAD_EXECUTOR = new DefaultThreadPool(2, 2, DefaultThreadPool.KEEP_ALIVE, new DefaultThreadFactory("PersonalDual"));

    /**
     * A single-thread executor despite its name; its threads are named with the prefix
     * "SerialService".
     */
    public static final ExecutorService DUAL_MAIN_EXECUTOR = new DefaultThreadPool(1, 1, DefaultThreadPool.KEEP_ALIVE, new DefaultThreadFactory("SerialService"));

    /**
     * Uses the same "Serial" name as SERIAL_EXECUTOR but a separate factory, so both pools name
     * their first thread "SerialThread Pool(1)".
     */
    public static final ExecutorService SERIAL_SERVICE_EXECUTOR = new DefaultThreadPool(1, 1, DefaultThreadPool.KEEP_ALIVE, new DefaultThreadFactory("Serial"));

    public static final ExecutorService SERIAL_APP_VERSION_EXECUTOR = new DefaultThreadPool(1, 1, DefaultThreadPool.KEEP_ALIVE, new DefaultThreadFactory("SerialAppVersion"));

    public static final ExecutorService SERIAL_SUBMIT_PHONE_EXECUTOR = new DefaultThreadPool(2, 2, DefaultThreadPool.KEEP_ALIVE, new DefaultThreadFactory("SubmitPhone"));

    public static final ExecutorService LOADROSTER_EXECUTOR = new DefaultThreadPool(new DefaultThreadFactory("LoadRosterPool"));

    /**
     * This pool and the one below keep two threads with a keep-alive of 5 seconds instead of 1.
     */
    public static final ExecutorService LOAD_SYS_NOTIFICATION = new DefaultThreadPool(2, 2, 5, new DefaultThreadFactory("LoadSysPool"));

    public static final ExecutorService LOAD_SEA_MAIN_EXECUTOR = new DefaultThreadPool(2, 2, 5, new DefaultThreadFactory("LoadseamainPool"));

    public static final ExecutorService LOADROSTER_ASSEMBLY = new DefaultThreadPool(new DefaultThreadFactory("Assembly"));


    public static final ExecutorService LOAD_WEIXIN_INFO = new DefaultThreadPool(new DefaultThreadFactory("Weixin"));

    /***************线程池任务提交与执行方法****************/
    public static Future<?> submitPoolTask(Runnable task) {
        return THREAD_POOL_EXECUTOR.submit(task);
    }

    public static <T> Future<T> submitPoolTask(Callable<T> task) {
        return THREAD_POOL_EXECUTOR.submit(task);
    }

    public static <T> Future<T> submitPoolTask(Runnable task, T result) {
        return THREAD_POOL_EXECUTOR.submit(task, result);
    }

    public static void executePoolTask(Runnable task) {
        THREAD_POOL_EXECUTOR.execute(task);
    }

    /***************串行任务提交与执行方法****************/
    public static Future<?> submitSerialTask(Runnable task) {
        return SERIAL_EXECUTOR.submit(task);
    }

    public static <T> Future<T> submitSerialTask(Callable<T> task) {
        return SERIAL_EXECUTOR.submit(task);
    }

    public static <T> Future<T> submitSerialTask(Runnable task, T result) {
        return SERIAL_EXECUTOR.submit(task, result);
    }

    public static void executeSerialTask(Runnable task) {
        SERIAL_EXECUTOR.execute(task);
    }


    /**
     * 线程工厂
     */
    public static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Counts threads per factory starting at 1, so numbering is separate for every executor.
         */
        private final AtomicInteger mCount = new AtomicInteger(1);
        private String name = null;

        public DefaultThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable) {
                @Override
                public void run() {
                    super.run();
                }
            };
            // Daemon threads do not keep the JVM alive once the other threads end.
            thread.setDaemon(true);
            // The name is prepended to the pattern, so a factory named "Pool" produces "PoolThread
            // Pool(1)", "PoolThread Pool(2)" and so on.
            thread.setName(String.format(name + "Thread Pool(%s)", mCount.getAndIncrement()));
            return thread;
        }
    }

    /**
     * 默认线程池
     */
    public static class DefaultThreadPool extends ThreadPoolExecutor {
        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

        /**
         * Sized from the processor count read when the class loads.
         */
        public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        public static final int MAXIMUM_POOL_SIZE = 128;
        public static final long KEEP_ALIVE = 1l;
        public static final int WORK_QUEUE_SIZE = Integer.MAX_VALUE;

        public DefaultThreadPool(ThreadFactory threadFactory) {
            this(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, threadFactory);
        }

        /**
         * The queue can hold Integer.MAX_VALUE tasks, and ThreadPoolExecutor only adds threads
         * beyond corePoolSize when the queue refuses a task, so in practice at most corePoolSize
         * threads run. The keep-alive, in seconds, applies only to threads above the core size.
         */
        public DefaultThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE), threadFactory);
        }
    }

}
