package databinding

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Shell until J2 lands: the views its callers use. */
class MainBinding(val root: ConstraintLayout, val navView: BottomNavigationView) {
    companion object {
        fun inflate(inflater: LayoutInflater): MainBinding = TODO("J2")
    }
}
