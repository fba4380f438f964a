package app.common

import md.familyapp.parent.data.model.InstalledAppDto

/** Kind 5: installed apps by name, ignoring case. */
class AppListComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?) = (a as InstalledAppDto).appName.compareTo((b as InstalledAppDto).appName, ignoreCase = true)
}
