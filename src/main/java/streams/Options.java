/*
 * Presents a fixed array of ByteStrings as a read-only random-access list, with a trie int array
 * stored beside it for select.
 */
package streams;

import kotlin.collections.AbstractList;

import java.util.RandomAccess;
import okio.ByteString;

public final class Options extends AbstractList implements RandomAccess {

    public final ByteString[] byteStrings;
    public final int[] trie;

    public Options(ByteString[] byteStrings, int[] trie) {
        super();
        this.byteStrings = byteStrings;
        this.trie = trie;
    }

    @Override
    public int getSize() {
        // Size counts only the ByteStrings; the trie array's length does not affect it.
        return this.byteStrings.length;
    }

    /**
     * Arguments that are not ByteStrings get false or -1 here before delegating, so the base
     * search only sees ByteStrings.
     */
    @Override
    public boolean contains(Object obj) {
        if (!(obj instanceof ByteString)) {
            return false;
        }
        return super.contains((ByteString) obj);
    }

    @Override
    public Object get(int i) {
        return this.byteStrings[i];
    }

    @Override
    public int indexOf(Object obj) {
        if (!(obj instanceof ByteString)) {
            return -1;
        }
        return super.indexOf((ByteString) obj);
    }

    @Override
    public int lastIndexOf(Object obj) {
        if (!(obj instanceof ByteString)) {
            return -1;
        }
        return super.lastIndexOf((ByteString) obj);
    }
}
