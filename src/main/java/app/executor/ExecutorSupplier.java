/*
 * Holds the ExecutorFactory that callers obtain through getFactory. The field is set to a default
 * factory that builds single-thread pools, and nothing shown here assigns another. Each pool lets
 * idle threads exit after 60 seconds and is returned behind an unconfigurable wrapper.
 */
package app.executor;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorSupplier {
    private static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();
    /**
     * volatile, so a read on any thread sees the most recent factory written to this field.
     */
    private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

    public static ExecutorFactory getFactory() {
        return factory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory {
        @NonNull
        @Override
        public ExecutorService newExecutor(ThreadFactory threadFactory, ExecutorConfig config) {
            // Always asks for one thread, so tasks on each executor run one at a time in
            // submission order.
            return createExecutor(1, threadFactory, config);
        }

        @SuppressLint("ThreadPoolCreation")
        @NonNull
        public ExecutorService createExecutor(int concurrent, ThreadFactory threadFactory, ExecutorConfig config) {
            // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
            // past concurrent and extra tasks wait in the queue.
            final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                    concurrent,
                    concurrent,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    threadFactory
            );
            // Lets even core threads stop after the 60 second idle time, so an unused executor
            // holds no threads.
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            // The wrapper hides the ThreadPoolExecutor setters, so callers cannot resize or
            // reconfigure the pool.
            return Executors.unconfigurableExecutorService(threadPoolExecutor);
        }
    }
}
