/*
 * Inflates activity_subscription with no parent and finds the progress view, two status views, the
 * product list and the card button by id. The root's own layout attributes apply only once it is
 * set as content.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import md.familyapp.parent.R

/** Views of the payments screen that its callers read. */
class SubscriptionBinding(val root: View, val progress: View, val featuresStatus: View, val soundStatus: View, val products: LinearLayout, val cardButton: View) {
    companion object {
        fun inflate(inflater: LayoutInflater): SubscriptionBinding {
            val v = inflater.inflate(R.layout.activity_subscription, null, false)
            // Every id must exist in the layout, or the null lookup fails the constructor's
            // non-null parameter check.
            return SubscriptionBinding(v, v.findViewById(R.id.progress), v.findViewById(R.id.featuresStatus), v.findViewById(R.id.soundStatus), v.findViewById(R.id.products), v.findViewById(R.id.cardButton))
        }
    }
}
