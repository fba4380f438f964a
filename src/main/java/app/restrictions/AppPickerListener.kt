package app.restrictions

import android.content.DialogInterface
import md.familyapp.parent.data.model.InstalledAppDto
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** Shell until J6 lands. */
class AppPickerListener(val checked: BooleanArray, val apps: List<InstalledAppDto>, val fragment: RestrictionsFragment) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean): Unit = TODO("J6")
}
