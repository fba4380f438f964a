package stdlib;

/**
 * A NullPointerException that carries only a message.
 */
public final class KotlinNullPointerException extends NullPointerException {
    public KotlinNullPointerException(String str) {
        super(str);
    }
}
