package g2;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Lazy value: e holds u_2.a until a result from initializer d is published once by
 * compare-and-set.
 */
public final class l_2 implements f_2, Serializable {
    public static final AtomicReferenceFieldUpdater f = AtomicReferenceFieldUpdater.newUpdater(l_2.class, Object.class, "e");
    public volatile t2.a_2 d;
    public volatile Object e;

    @Override
    public final Object getValue() {
        Object obj = this.e;
        u_2 uninitialized = u_2.a;
        if (obj != uninitialized) {
            return obj;
        }
        AtomicReferenceFieldUpdater updater = f;
        t2.a_2 initializer = this.d;
        if (initializer != null) {
            // Racing callers may each run the initializer. Only the first compare-and-set wins,
            // and the others return the stored winner.
            Object obj2 = initializer.invoke();
            do {
                if (updater.compareAndSet(this, uninitialized, obj2)) {
                    // Dropped after publishing. A later caller that finds d null just reads e.
                    this.d = null;
                    return obj2;
                }
            } while (updater.get(this) == uninitialized);
        }
        return this.e;
    }

    @Override
    public final String toString() {
        // Does not force the value to be computed.
        return this.e != u_2.a ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
