package app.threading;

import common.BaseExecutor;

public final class AppExecutors extends BaseExecutor {

    public static volatile AppExecutors instance;
    public static final DispatchExecutor backgroundExecutor = new DispatchExecutor(0);
    public final PoolHandler poolHandler = new PoolHandler();

    /**
     * Double-checked locking. The volatile field lets the fast path see a fully built instance,
     * and the lock keeps it to one.
     */
    public static AppExecutors getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppExecutors.class) {
            if (instance == null) {
                instance = new AppExecutors();
            }
        }
        return instance;
    }
}
