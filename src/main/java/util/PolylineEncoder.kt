/*
 * Gathers unrelated static helpers in one companion object: comparing and printing slices of an
 * object array, closing a resource after a failure, clamping values and building integer ranges,
 * resolving class names and wrapper classes by reflection, small Android resource and view-tag
 * utilities, and turning GeoJSON coordinates into map points. The companion holds no fields, so
 * the helpers share no state and need no call order. All but toPoints carry @JvmStatic, so Java
 * sees them as static methods of the class.
 */
package util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.savedstate.SavedStateRegistryOwner
import java.io.Closeable
import java.util.Collections
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

abstract class PolylineEncoder {

    companion object {

        /**
         * Compares array[offset, offset + length) with other using ==, returning false at once on
         * a size mismatch; the slice must lie inside array. Example: array [a, b, c, d], offset 1,
         * length 2, other [b, c] gives true.
         */
        @JvmStatic
        fun subarrayContentEquals(array: Array<Any?>, offset: Int, length: Int, other: List<*>): Boolean {
            if (length == other.size) {
                for (index in 0 until length) {
                    if (array[offset + index] != other[index]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        /**
         * Renders the slice as "[x, y]", or "[]" for length 0. An element identical to
         * thisCollection prints as "(this Collection)" instead of through toString, which would
         * render the same collection again without end; length * 3 + 2 is only a starting
         * capacity.
         */
        @JvmStatic
        fun subarrayContentToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: Collection<*>): String {
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (index in 0 until length) {
                if (index > 0) {
                    builder.append(", ")
                }
                val element = array[offset + index]
                if (element === thisCollection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        /**
         * cause is the earlier failure or null; it is never thrown from here, so rethrowing it
         * stays with the caller.
         */
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                // With no earlier failure, a close exception propagates; otherwise it goes to
                // cause.addSuppressed and is not thrown.
                if (cause == null) {
                    closeable.close()
                    return
                }
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }

        /**
         * An inverted range throws before value is looked at; minimum == maximum is allowed.
         * Example: coerceIn(15, 0, 10) returns 10 and coerceIn(-3, 0, 10) returns 0.
         */
        @JvmStatic
        fun coerceIn(value: Int, minimum: Int, maximum: Int): Int {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        /**
         * Same checks in the same order for Long, e.g. coerceIn(5L, 7L, 7L) returns 7L.
         */
        @JvmStatic
        fun coerceIn(value: Long, minimum: Long, maximum: Long): Long {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        // Equal, or equal after removing one pair of parentheses that wraps the whole value.
        @JvmStatic
        fun equalsIgnoringParentheses(current: String, other: String?): Boolean {
            if (current == other) {
                return true
            }
            if (current.length != 0) {
                // openCount is the parenthesis depth; the outer pair wraps everything only if
                // depth first returns to zero at the last character. Example: "(a)(b)" hits zero
                // at index 2 and is rejected, while "(a(b))" first hits zero at its end.
                var openCount = 0
                var index = 0
                while (index < current.length) {
                    val character = current[index]
                    if (index == 0 && character != '(') {
                        return false
                    }
                    if (character == '(') {
                        openCount++
                    } else if (character == ')') {
                        openCount--
                        if (openCount == 0 && index != current.length - 1) {
                            return false
                        }
                    }
                    index++
                }
                // Unclosed input such as "((a)" fails; only the inner text is trimmed, so "( abc
                // )" matches "abc" but "(abc)" does not match " abc", and a null other never
                // matches.
                if (openCount == 0) {
                    // Only the outer pair is removed; the inner text passes through trim before
                    // comparison.
                    val inner = current.substring(1, current.length - 1)
                    return inner.trim() == other
                }
                return false
            }
            return false
        }

        // Qualified name of the referenced class, or null for anonymous and local classes.
        @JvmStatic
        fun qualifiedNameOf(reference: ClassReference): String? {
            // Arrays map a primitive component's known name plus "Array", and every other array to
            // "kotlin.Array". Other classes take the name ClassReference.getClassQualifiedName
            // knows, else the Java canonical name, which the Java API may itself return as null.
            val jClass: Class<*> = reference.jClass
            var name: String? = null
            if (jClass.isAnonymousClass || jClass.isLocalClass) {
                return null
            }
            val isArray = jClass.isArray
            if (isArray) {
                val componentType = jClass.componentType
                if (componentType.isPrimitive) {
                    val primitiveName = ClassReference.getClassQualifiedName(componentType)
                    if (primitiveName != null) {
                        name = primitiveName + "Array"
                    }
                }
                if (name == null) {
                    return "kotlin.Array"
                }
                return name
            }
            val mappedName = ClassReference.getClassQualifiedName(jClass)
            if (mappedName == null) {
                return jClass.canonicalName
            }
            return mappedName
        }

        // Used by InitializerViewModelFactory for its error message.
        @JvmStatic
        fun className(kClass: KClass<*>): String? = kClass.qualifiedName

        @JvmStatic
        fun resourceNameOf(context: Context, id: Int): String {
            // Ids not above 16777215, zero and negatives included, return as decimal text without
            // lookup, e.g. 42 gives "42"; larger ids are looked up, and a missing resource falls
            // back to the same text.
            if (id <= 16777215) {
                return id.toString()
            }
            val resourceName: String = try {
                context.resources.getResourceName(id)
            } catch (e: Resources.NotFoundException) {
                id.toString()
            }
            return resourceName
        }

        @JvmStatic
        fun getDrawable(context: Context, resId: Int): Drawable {
            // The !! turns a null from AppCompatResources into a NullPointerException rather than
            // returning null.
            return AppCompatResources.getDrawable(context, resId)!!
        }

        @JvmStatic
        fun javaClassOf(kClass: KClass<*>): Class<*> {
            // A KClass that does not implement ClassBasedDeclarationContainer fails with
            // ClassCastException.
            return (kClass as ClassBasedDeclarationContainer).jClass
        }

        // Boxed class for primitive types, the class itself otherwise.
        @JvmStatic
        fun javaObjectTypeOf(kClass: KClass<*>): Class<*> {
            // Primitives are matched by Java name to their wrappers, so int gives
            // java.lang.Integer and void gives java.lang.Void; other classes return unchanged.
            val jClass: Class<*> = (kClass as ClassBasedDeclarationContainer).jClass
            if (jClass.isPrimitive) {
                when (jClass.name) {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                }
            }
            return jClass
        }

        @JvmStatic
        fun singletonListOf(element: Any?): List<Any?> {
            // Null is accepted as the element; the returned list is immutable.
            return Collections.singletonList(element)
        }

        // Walks up the view's parents when no hint text is set; nothing is taken from them.
        @JvmStatic
        fun inspectHintParents(info: EditorInfo, connection: InputConnection?, view: TextView) {
            // Runs only with a connection and no hint text; the loop ends at the first parent that
            // is not a View, such as null, and changes neither info nor view.
            if (connection != null && info.hintText == null) {
                var parent = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        @JvmStatic
        fun resetRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // Clears fromIndex through toIndex - 1, e.g. 2 and 5 clear slots 2, 3 and 4; fromIndex
            // >= toIndex clears nothing.
            for (index in fromIndex until toIndex) {
                array[index] = null
            }
        }

        @JvmStatic
        fun setOwnerTag(view: View, owner: SavedStateRegistryOwner?) {
            // Passing null stores null under the saved-state owner tag key.
            view.setTag(androidx.savedstate.R.id.view_tree_saved_state_registry_owner, owner)
        }

        @JvmStatic
        fun stepped(range: IntRange, step: Int): IntProgression {
            // Only a positive step is accepted; its sign is then taken from range.step, so step 2
            // becomes -2 when range.step is not positive.
            val isPositive = step > 0
            if (!isPositive) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            val signedStep = if (range.step > 0) step else -step
            // fromClosedRange keeps range.first and pulls last onto the step grid, e.g.
            // stepped(1..10, 4) yields 1, 5, 9.
            return IntProgression.fromClosedRange(range.first, range.last, signedStep)
        }

        /**
         * A start not below endExclusive gives an empty range, e.g. exclusiveRange(5, 5) gives
         * 5..4.
         */
        @JvmStatic
        fun exclusiveRange(start: Int, endExclusive: Int): IntRange {
            // Int.MIN_VALUE cannot be decremented without overflow and leaves nothing below it, so
            // IntRange.EMPTY is returned.
            if (endExclusive <= Int.MIN_VALUE) {
                return IntRange.EMPTY
            }
            // exclusiveRange(0, 5) gives 0..4.
            return IntRange(start, endExclusive - 1)
        }

        /** GeoJSON coordinates, [lng, lat] pairs, to points. */
        fun toPoints(coords: org.json.JSONArray): List<org.maplibre.android.geometry.LatLng> =
            (0 until coords.length()).map { coords.getJSONArray(it).let { c -> org.maplibre.android.geometry.LatLng(c.getDouble(1), c.getDouble(0)) } }
    }
}
