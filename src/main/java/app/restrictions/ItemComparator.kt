package app.restrictions

import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.util.Comparator
import java.util.Locale
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

// kind 0 orders package names by their lowercase label; any other kind orders the buttons of a toggle group.
class ItemComparator(
    val target: Any,
    val kind: Int,
) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = when (kind) {
        0 -> {
            val fragment = target as RestrictionsFragment
            // Labels are lowercased with Locale.ROOT so the order ignores case and doesn't shift
            // with the device locale.
            val labelO1 = fragment.viewModel.getLabel(o1 as String).lowercase(Locale.ROOT)
            val labelO2 = fragment.viewModel.getLabel(o2 as String).lowercase(Locale.ROOT)
            labelO1.compareTo(labelO2)
        }

        else -> {
            val buttonO1 = o1 as MaterialButton
            val buttonO2 = o2 as MaterialButton
            // Buttons order by checked state, then unpressed before pressed, since false sorts before true.
            buttonO1.isChecked.compareTo(buttonO2.isChecked).takeIf { it != 0 }
                ?: buttonO1.isPressed.compareTo(buttonO2.isPressed).takeIf { it != 0 }
                ?: run {
                    // Ties fall back to the position in the group, keeping layout order. Only this
                    // branch needs target to be a toggle group.
                    val group = target as MaterialButtonToggleGroup
                    group.indexOfChild(o1).compareTo(group.indexOfChild(o2))
                }
        }
    }
}
