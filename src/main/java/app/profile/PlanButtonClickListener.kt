/*
 * Handles a tap on one tracking-interval button for a child. When payment is needed, the tap only
 * shows a dialog that can open billing. Otherwise it starts the interval save in the view model's
 * scope, with IntervalSaveResultHandler receiving the outcome. It then restyles the buttons at
 * once, so the tapped one looks selected before the save finishes.
 */
package app.profile

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.viewModelScope
import com.google.android.material.button.MaterialButton
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.launch
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.ui.profile.ProfileFragment

internal class PlanButtonClickListener(
    private val needsPayment: Boolean,
    private val fragment: ProfileFragment,
    private val child: ChildInfoResponse,
    private val interval: Int,
    private val buttonsContainer: LinearLayout,
    private val selectedButton: MaterialButton,
    private val intervals: List<Pair<String, Int>>,
    private val defaultInterval: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (needsPayment) {
            // The dialog needs the fragment's context, so a tap on a detached fragment does
            // nothing.
            if (!fragment.isAdded) return
            AlertDialog.Builder(
                fragment.requireContext()
            ).apply {
                setTitle("Нужна оплата")
                setMessage("Без пакета функций геолокация обновляется раз в 30 секунд." +
                    "\n\nДругие интервалы и режим реального" +
                    " времени входят в платный пакет."
                )
                setPositiveButton("Открыть оплату") { _, _ ->
                    fragment.openBillingRequest()
                }
                setNegativeButton("Позже", null)
                show()
            }
            return
        }

        val viewModel = fragment.viewModel
        val childId = child.id
        val onResult = IntervalSaveResultHandler(intervals, defaultInterval, fragment)
        // The save runs in viewModelScope rather than a view-bound scope, and the restyling below
        // does not wait for its result.
        viewModel.viewModelScope.launch {
            trackingIntervalSaver(viewModel, childId, interval, onResult)
        }

        // Resets every MaterialButton in the container to a transparent background with blue text;
        // the safe cast skips other child views.
        for (i in 0 until buttonsContainer.childCount) {
            (buttonsContainer.getChildAt(i) as? MaterialButton)?.apply {
                setBackgroundColor(0x00000000)
                setTextColor(0xFF3B82F6.toInt())
            }
        }
        // The tapped button gets the inverse colors, blue fill with white text, so exactly one
        // button stands out.
        selectedButton.setBackgroundColor(0xFF3B82F6.toInt())
        selectedButton.setTextColor(0xFFFFFFFF.toInt())
    }
}
