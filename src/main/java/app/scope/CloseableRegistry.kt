/*
 * Collects closeables under a lock until the registry is marked disposed; after that, anything
 * added is closed at once instead of stored, and a failure in close surfaces as a
 * RuntimeException.
 */
package app.scope

class CloseableRegistry {

    private val lock = Any()

    private val pending = mutableMapOf<Any, CloseableScope>()
    private val closeables = mutableSetOf<AutoCloseable>()

    @Volatile
    var disposed = false

    fun addCloseable(closeable: AutoCloseable) {
        if (disposed) {
            closeQuietly(closeable)
            return
        }
        synchronized(lock) {
            closeables.add(closeable)
        }
    }

    companion object {
        private fun closeQuietly(closeable: AutoCloseable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }
        }
    }
}
