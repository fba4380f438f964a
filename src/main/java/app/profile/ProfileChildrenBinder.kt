/*
 * Rebuilds the contents of a LinearLayout from an observed value, and can be passed wherever a
 * (Any?) -> Unit callback is expected. The mode decides how the incoming value is read. It is
 * taken as a children list, ignored in favour of the view model's current list, or taken as a
 * UserInfo. Each render clears the container first, so repeated calls replace views instead of
 * appending them.
 */
package app.profile

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.ui.profile.ProfileFragment

// mode 0: renders the given children list, 1: re-renders the current children
// when the billing status changes, otherwise: renders the given UserInfo
internal class ProfileChildrenBinder(
    private val container: LinearLayout,
    private val fragment: ProfileFragment,
    private val mode: Int
) : (Any?) -> Unit {

    /**
     * Takes its arguments in the opposite order and always selects mode 1.
     */
    constructor(fragment: ProfileFragment, container: LinearLayout) : this(container, fragment, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // The cast is unchecked, so a null or non-list value throws here; an empty list
                // leaves the container empty.
                val children = value as List<ChildInfoResponse>
                container.removeAllViews()
                children.forEach { child -> container.addView(fragment.buildChildCard(child)) }
            }
            1 -> {
                val children = fragment.viewModel.children.value
                // While no children have loaded yet, the existing views stay in place instead of
                // being cleared.
                if (children != null) {
                    container.removeAllViews()
                    children.forEach { child -> container.addView(fragment.buildChildCard(child)) }
                }
            }
            else -> {
                val userInfo = value as UserInfo
                container.removeAllViews()
                val nameView = TextView(fragment.requireContext())
                // A null name falls back to a placeholder label.
                nameView.text = "👤 " + (userInfo.name ?: "Пользователь")
                nameView.textSize = 18f
                nameView.setTypeface(null, Typeface.BOLD)
                container.addView(nameView)
                val phoneView = TextView(fragment.requireContext())
                phoneView.text = "📱 " + userInfo.phone
                phoneView.textSize = 15f
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // LayoutParams takes this margin in pixels.
                params.topMargin = 8
                phoneView.layoutParams = params
                container.addView(phoneView)
            }
        }
    }
}
