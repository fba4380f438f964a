/*
 * Inflates activity_main without a parent and pairs its root ConstraintLayout with the bottom
 * navigation view found by id. Callers set the root as content and wire the tabs through navView.
 */
package databinding

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import md.familyapp.parent.R

/** View binding of activity_main: the tab host and the bottom navigation. */
class MainBinding(val root: ConstraintLayout, val navView: BottomNavigationView) {
    companion object {
        fun inflate(inflater: LayoutInflater): MainBinding {
            // With a null parent the root's own layout attributes are ignored until the view is
            // placed, for example by setContentView.
            val root = inflater.inflate(R.layout.activity_main, null, false) as ConstraintLayout
            return MainBinding(root, root.findViewById(R.id.navView))
        }
    }
}
