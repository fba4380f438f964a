/*
 * Holds the Kotlin class that InitializerViewModelFactory matches requested view models against.
 */
package app.viewmodel.init

import kotlin.reflect.KClass

public class Initializer(public val clazz: KClass<*>)
