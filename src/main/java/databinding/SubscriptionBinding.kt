package databinding

import android.view.View

/** Views of the payments screen that its callers read. */
class SubscriptionBinding(val root: View, val progress: View, val featuresStatus: View, val soundStatus: View)
