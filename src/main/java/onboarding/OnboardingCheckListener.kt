package onboarding

import android.view.View
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import md.familyapp.parent.ui.onboarding.OnboardingActivity
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** Обработчик состояния чекбоксов при онбординге. */
class OnboardingCheckListener(private val target: Any, private val mode: Int) : CompoundButton.OnCheckedChangeListener {

    /** Обработчики состояния чекбоксов при онбординге и в настройках ограничений. */
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // target must match mode: OnboardingActivity for 0, RestrictionsFragment for 1, Chip
        // otherwise; a mismatch throws ClassCastException.
        when (mode) {
            0 -> (target as OnboardingActivity).updateLoginButton() // Обновление состояния кнопки входа.
            // The !! throws if the fragment's binding is null.
            1 -> (target as RestrictionsFragment).binding!!.blockedAppsContainer.visibility = if (isChecked) View.VISIBLE else View.GONE
            else -> {
                // Для Chip: уведомить группу. Only a check has a public form (ChipGroup.check); an
                // uncheck and the chip's outer listener are private to the library.
                val chip = target as Chip
                if (isChecked) (chip.parent as? ChipGroup)?.check(chip.id)
            }
        }
    }
}
