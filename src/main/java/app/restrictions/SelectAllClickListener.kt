package app.restrictions

import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import md.familyapp.parent.data.model.InstalledAppDto
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** Shell until J6 lands. */
class SelectAllClickListener(val checked: BooleanArray, val apps: List<InstalledAppDto>, val dialog: AlertDialog, val fragment: RestrictionsFragment, val button: Button) : View.OnClickListener {
    override fun onClick(v: View?): Unit = TODO("J6")
}
