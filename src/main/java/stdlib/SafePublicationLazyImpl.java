/*
 * A lazy value safe to share across threads. Several threads may run the initializer at the same
 * time, but compare-and-set keeps only the first result, and every caller gets that value.
 */
package stdlib;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Lazy value: e holds UNINITIALIZED_VALUE until a result from initializer d is published once by
 * compare-and-set.
 */
public final class SafePublicationLazyImpl implements kotlin.Lazy<Object>, Serializable {
    public static final AtomicReferenceFieldUpdater f = AtomicReferenceFieldUpdater.newUpdater(SafePublicationLazyImpl.class, Object.class, "e");
    public volatile kotlin.jvm.functions.Function0<?> d;
    public volatile Object e;

    @Override
    public final Object getValue() {
        Object obj = this.e;
        kotlin.UNINITIALIZED_VALUE uninitialized = kotlin.UNINITIALIZED_VALUE.INSTANCE;
        if (obj != uninitialized) {
            return obj;
        }
        AtomicReferenceFieldUpdater updater = f;
        kotlin.jvm.functions.Function0<?> initializer = this.d;
        // A null initializer means another thread has already published a value and cleared it, so
        // the stored e is returned.
        if (initializer != null) {
            Object obj2 = initializer.invoke();
            do {
                // If compare-and-set fails while e is still uninitialized, it retries. Once e
                // holds another thread's value, the loop ends and that value is returned.
                if (updater.compareAndSet(this, uninitialized, obj2)) {
                    this.d = null;
                    return obj2;
                }
            } while (updater.get(this) == uninitialized);
        }
        return this.e;
    }

    @Override
    public final boolean isInitialized() {
        return this.e != kotlin.UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public final String toString() {
        // When the value is not yet initialized, it prints the fixed text and does not run the
        // initializer.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
