package app.profile

import com.google.android.material.snackbar.Snackbar
import md.familyapp.parent.ui.profile.ProfileFragment

/** Receives the outcome of a tracking-interval save. */
internal class IntervalSaveResultHandler(
    val intervals: List<Pair<String, Int>>,
    val defaultInterval: Int,
    val fragment: ProfileFragment
) : (Boolean, String?) -> Unit {
    override fun invoke(ok: Boolean, error: String?) {
        // The save outlives the view; an outcome that arrives after it is gone shows nothing.
        val view = fragment.view ?: return
        // A failed save left the stored interval as it was, so the cards are rebuilt from it.
        if (!ok) fragment.viewModel._children.value = fragment.viewModel.children.value
        Snackbar.make(
            view,
            if (ok) "Интервал сохранён" else "Не удалось сохранить интервал: $error",
            Snackbar.LENGTH_LONG
        ).show()
    }
}
