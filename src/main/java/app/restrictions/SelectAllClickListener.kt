package app.restrictions

import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import md.familyapp.parent.data.model.InstalledAppDto
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** «Выбрать все» / «Снять все» of the block picker: ticks or clears every app, as AppPickerListener does one. */
class SelectAllClickListener(val checked: BooleanArray, val apps: List<InstalledAppDto>, val dialog: AlertDialog, val fragment: RestrictionsFragment, val button: Button) : View.OnClickListener {
    override fun onClick(v: View?) {
        val all = !checked.all { it }
        apps.forEachIndexed { i, app ->
            checked[i] = all
            dialog.listView.setItemChecked(i, all)
            if (all) fragment.viewModel.blockApp(app.packageName) else fragment.viewModel.unblockApp(app.packageName)
        }
        button.text = if (all) "Снять все" else "Выбрать все"
    }
}
