package streams;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps a RandomAccessFile that is shared by sources and sinks. lock guards closed and
 * openStreamCount, and the handle's monitor serializes access to the file itself. The file is
 * closed only once the handle is closed and no stream is open.
 */
public final class FileHandle implements Closeable {

    public boolean closed;
    public int openStreamCount;
    public final ReentrantLock lock = new ReentrantLock();
    public final RandomAccessFile randomAccessFile;
    public final boolean readWrite;

    public FileHandle(boolean readWrite, RandomAccessFile randomAccessFile) {
        this.readWrite = readWrite;
        this.randomAccessFile = randomAccessFile;
    }

    /**
     * Registers a new stream under the lock, so close cannot release the file while the stream
     * exists. Fails if the handle is closed or not read-write.
     */
    public static final FileHandleSource source(FileHandle fileHandle) {
        if (!fileHandle.readWrite) {
            throw new IllegalStateException("file handle is read-only");
        }
        ReentrantLock reentrantLock = fileHandle.lock;
        reentrantLock.lock();
        try {
            if (fileHandle.closed) {
                throw new IllegalStateException("closed");
            }
            // Counted before the source is built. Until a matching decrement, close leaves the
            // file open.
            fileHandle.openStreamCount++;
        } finally {
            reentrantLock.unlock();
        }
        return new FileHandleSource(fileHandle);
    }

    /**
     * Checks closed under the lock, then reads the length under the monitor shared with close and
     * flush.
     */
    public final long size() throws IOException {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
        } finally {
            reentrantLock.unlock();
        }
        long length;
        synchronized (this) {
            length = this.randomAccessFile.length();
        }
        return length;
    }

    @Override
    public final void close() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            if (this.closed) {
                return;
            }
            // Set before the count check, so no new stream can be opened once close has begun.
            this.closed = true;
            // still in use by open streams
            if (this.openStreamCount != 0) {
                return;
            }
        } finally {
            reentrantLock.unlock();
        }
        // Only the first close made while no stream is open gets here.
        synchronized (this) {
            try {
                this.randomAccessFile.close();
            } catch (IOException e) {
                // An IOException from closing is rethrown unchecked, since close declares none.
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Forces file contents to the storage device. Only allowed on read-write handles that are
     * still open.
     */
    public final void flush() throws IOException {
        if (!this.readWrite) {
            throw new IllegalStateException("file handle is read-only");
        }
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
        } finally {
            reentrantLock.unlock();
        }
        synchronized (this) {
            this.randomAccessFile.getFD().sync();
        }
    }

    /**
     * Registers the sink in openStreamCount before creating it. The offset is passed to the sink
     * unchanged.
     */
    public final FileHandleSink sink(long offset) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
            this.openStreamCount++;
        } finally {
            reentrantLock.unlock();
        }
        return new FileHandleSink(this, offset);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original checked exception propagates unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
