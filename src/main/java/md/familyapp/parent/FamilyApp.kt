/*
 * Creates the singleton component on first access and reuses it afterwards.
 */
package md.familyapp.parent

import android.app.Application
import app.di.SingletonComponentImpl
import dagger.hilt.internal.GeneratedComponentManager

/** The Hilt application: owns the singleton component that every activity and fragment component reaches. */
class FamilyApp : Application(), GeneratedComponentManager<SingletonComponentImpl> {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still build only one
     * component.
     */
    val component by lazy { SingletonComponentImpl(this) }

    override fun generatedComponent() = component
}
