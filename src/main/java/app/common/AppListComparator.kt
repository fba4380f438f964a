package app.common

/** Shell until J6 lands. */
class AppListComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = TODO("J6")
}
