/*
 * Runs disk work on a fixed pool of threads and posts main-thread work through a Handler on the
 * main looper, which is built on the first post.
 */
package app.threading;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PoolHandler extends TaskExecutor {
    public volatile Handler handler;
    public final Object lock = new Object();
    /**
     * There are four worker threads, and DispatchExecutor mode 0 uses them too; extra tasks wait
     * in the pool's unbounded queue until a thread frees.
     */
    public final ExecutorService threadPool = Executors.newFixedThreadPool(4, new PoolThreadFactory());

    /**
     * Builds a Handler for the given looper. On API 28 and up it comes from
     * Handler.createAsync.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }
        // before API 28: Handler(Looper, Callback, boolean) through reflection, plain Handler on failure
        try {
            // The true argument asks for asynchronous messages, the same as createAsync gives on
            // newer releases.
            return (Handler) Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(new Object[]{looper, null, true});
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) { threadPool.execute(runnable); }

    @Override
    public void postToMainThread(Runnable runnable) {
        // The lock keeps two threads from each building a handler, and volatile lets threads that
        // skip the lock see the one already set.
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) handler = createHandler(Looper.getMainLooper());
            }
        }
        handler.post(runnable);
    }

    /**
     * Compares thread identity with the main looper's thread, so it answers correctly from any
     * thread.
     */
    @Override
    public boolean isMainThread() { return Looper.getMainLooper().getThread() == Thread.currentThread(); }
}
