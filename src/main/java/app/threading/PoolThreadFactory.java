package app.threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads arch_disk_io_0, arch_disk_io_1, and so on.
 */
final class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger threadId = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "arch_disk_io_" + threadId.getAndIncrement());
    }
}
