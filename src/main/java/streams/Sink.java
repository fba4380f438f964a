/*
 * Declares the basic byte sink: write takes byteCount bytes from a Buffer.
 */
package streams;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    @Override
    void close();

    @Override
    void flush() throws IOException;

    Timeout timeout();

    void write(Buffer source, long byteCount);
}
