/*
 * Orders Comparable values ascending when direction is 0 and descending for any other value.
 * reversed() returns the shared constant of the opposite direction rather than building a new
 * comparator.
 */
package app.util.sort

class OrderComparator(
    val direction: Int
) : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return when (direction) {
            0 -> a.compareTo(b)
            else -> b.compareTo(a)
        }
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return when (direction) {
            0 -> OrderComparator.REVERSED
            else -> OrderComparator.NATURAL
        }
    }

    companion object {

        @JvmField
        val NATURAL = OrderComparator(0)

        @JvmField
        val REVERSED = OrderComparator(1)
    }
}
