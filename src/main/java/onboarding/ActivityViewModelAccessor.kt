package onboarding

import kotlin.jvm.internal.Lambda
import md.familyapp.parent.ui.onboarding.OnboardingActivity

// Конструктор с параметрами из Activity класса OnboardingActivity
class ActivityViewModelAccessor(private val activity: OnboardingActivity, private val mode: Int) : Lambda<Any>(0), () -> Any {
    /**
     * Each value is read from the activity on every call; the caller must cast the result to the
     * type for its mode.
     */
    override fun invoke(): Any {
        return when (mode) {
            0 -> activity.defaultViewModelProviderFactory // Используемая фабрика по умолчанию.
            1 -> activity.viewModelStore // Используемое хранилище ViewModel класса Activity.
            else -> activity.defaultViewModelCreationExtras // Параметры создания ViewModel по умолчанию.
        }
    }
}
