/*
 * Declares a byte source read through an in-memory Buffer, offering typed reads, number and line
 * parsing, peeking, and matching against an Options list through select.
 */
package streams;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import okio.Buffer;
import okio.ByteString;
import okio.PeekSource;

public interface BufferedSource extends Source, ReadableByteChannel {

    Buffer buffer();

    boolean exhausted();

    InputStream inputStream();

    /**
     * The PeekSource lets bytes be read ahead without consuming them from this source.
     */
    PeekSource peek();

    boolean rangeEquals(long offset, ByteString bytes);

    long readAll(Buffer sink);

    byte readByte();

    byte[] readByteArray();

    ByteString readByteString();

    ByteString readByteString(long byteCount);

    long readDecimalLong() throws EOFException;

    void readFully(byte[] sink) throws EOFException;

    void readFully(Buffer sink, long byteCount) throws EOFException;

    long readHexadecimalUnsignedLong() throws EOFException;

    int readInt();

    long readLong() throws EOFException;

    short readShort() throws EOFException;

    String readString(Charset charset);

    String readUtf8(long byteCount) throws EOFException;

    String readUtf8LineStrict() throws EOFException;

    /**
     * Both ask for byteCount bytes ahead, and only request reports the outcome, as its boolean
     * result.
     */
    void require(long byteCount);

    boolean request(long byteCount);

    int select(Options options);

    void skip(long byteCount) throws EOFException;
}
