package stdlib;

import java.io.Serializable;

public final class Result implements Serializable {
    public final Serializable d;

    public Result(Serializable serializable) {
        this.d = serializable;
    }

    /**
     * Returns the Throwable inside a Result.Failure, and null for any other object, including null.
     */
    public static final Throwable a(Object obj) {
        if (obj instanceof kotlin.Result.Failure) {
            return ((kotlin.Result.Failure) obj).exception;
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Result)) {
            return false;
        }
        // Equality and hash go by the wrapped value, so d must not be null.
        return this.d.equals(((Result) obj).d);
    }

    @Override
    public final int hashCode() {
        return this.d.hashCode();
    }

    @Override
    public final String toString() {
        Serializable serializable = this.d;
        // A Result.Failure prints in its own form. Any other value prints as Success(value).
        if (serializable instanceof kotlin.Result.Failure) {
            return serializable.toString();
        }
        return "Success(" + serializable + ")";
    }
}
