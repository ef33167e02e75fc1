/*
 * Three ways to run work: a growing pool for parallel tasks, a single worker for tasks that must
 * not overlap, and the main looper for UI work. Both executors share one factory whose daemon
 * threads do not keep the JVM alive.
 */
package master.app.libcleaner.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background pools and the main thread.
 */
public class ThreadPool {

    private static final ThreadFactory sFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPool");
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so the thread
     * count has no fixed limit.
     */
    private static final ExecutorService sPool = Executors.newCachedThreadPool(sFactory);

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(sFactory);

    /**
     * Shared pool: tasks run in parallel.
     */
    public static void runOnPool(Runnable runnable) {
        sPool.execute(runnable);
    }

    /**
     * One background thread: tasks run one after another.
     */
    public static void runOnWorker(Runnable runnable) {
        sWorker.execute(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        // Each call binds a new Handler to the main looper, so the runnable runs on the UI thread
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postOnUiDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
