package h3

import android.view.View
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import A1.c_2
import B1.a_2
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
                // Для Chip: сначала уведомить группу, затем внешний слушатель.
                val chip = target as Chip
                val internalListener = chip.m
                if (internalListener != null) {
                    val group = (internalListener as c_2).e as a_2
                    if (if (isChecked) group.a(chip) else group.e(chip, group.b)) { group.d() }
                }
                // The outer listener runs even when no internal listener is set.
                chip.l?.onCheckedChanged(button, isChecked)
            }
        }
    }
}
