package app.profile

import md.familyapp.parent.ui.profile.ProfileFragment

/** Receives the outcome of a tracking-interval save. */
internal class IntervalSaveResultHandler(
    val intervals: List<Pair<String, Int>>,
    val defaultInterval: Int,
    val fragment: ProfileFragment
) : (Boolean, String?) -> Unit {
    override fun invoke(ok: Boolean, error: String?) { TODO("J7") }
}
