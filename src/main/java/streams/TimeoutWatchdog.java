package streams;

import java.util.concurrent.locks.Lock;

/**
 * Loop that takes due timeouts from TimeoutQueue and fires them. It ends once the queue is found
 * empty.
 */
public final class TimeoutWatchdog extends Thread {


    public TimeoutWatchdog(String name) {
        super(name);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The queue is read under AsyncTimeout.lock. timedOut runs after unlocking, so
                // callbacks never hold the lock.
                Lock lock = AsyncTimeout.lock;
                lock.lock();
                AsyncTimeout awaitTimeout;
                try {
                    awaitTimeout = TimeoutQueue.awaitTimeout();
                    // queue is empty: stop this watchdog
                    if (awaitTimeout == AsyncTimeout.head) {
                        AsyncTimeout.head = null;
                        return;
                    }
                } finally {
                    lock.unlock();
                }
                // A null result is skipped, and the loop waits again.
                if (awaitTimeout != null) {
                    awaitTimeout.timedOut();
                }
            } catch (InterruptedException ignored) {
                // keep watching
            }
        }
    }
}
