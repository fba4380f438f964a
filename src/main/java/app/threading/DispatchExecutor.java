package app.threading;

import java.util.concurrent.Executor;

public final class DispatchExecutor implements Executor {
    // 0 runs on the shared thread pool, anything else runs on the calling thread
    public final int mode;

    public DispatchExecutor(int mode) {
        this.mode = mode;
    }

    /**
     * For any mode other than 0, the command runs synchronously, so execute returns only after it
     * finishes.
     */
    @Override
    public void execute(Runnable command) {
        switch (this.mode) {
            case 0:
                AppExecutors.getInstance().poolHandler.threadPool.execute(command);
                return;
            default:
                command.run();
                return;
        }
    }
}
