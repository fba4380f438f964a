package g2;

/**
 * A NullPointerException that carries only a message.
 */
public final class d_2 extends NullPointerException {
    public d_2(String str) {
        super(str);
    }
}
