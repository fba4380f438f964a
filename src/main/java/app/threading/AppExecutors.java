/*
 * Supplies one process-wide TaskExecutor that hands disk work, main-thread posts and thread checks
 * to its PoolHandler; backgroundExecutor, in mode 0, reaches that same pool through getInstance.
 */
package app.threading;

import androidx.arch.core.executor.TaskExecutor;

public final class AppExecutors extends TaskExecutor {

    public static volatile AppExecutors instance;
    public static final DispatchExecutor backgroundExecutor = new DispatchExecutor(0);
    public final PoolHandler poolHandler = new PoolHandler();

    public static AppExecutors getInstance() {
        if (instance != null) {
            return instance;
        }
        // The volatile field lets later calls skip the lock, and the second null check stops two
        // racing threads from each building an instance.
        synchronized (AppExecutors.class) {
            if (instance == null) {
                instance = new AppExecutors();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) { poolHandler.executeOnDiskIO(runnable); }

    @Override
    public void postToMainThread(Runnable runnable) { poolHandler.postToMainThread(runnable); }

    @Override
    public boolean isMainThread() { return poolHandler.isMainThread(); }
}
