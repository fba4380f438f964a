package app.restrictions

import android.content.DialogInterface
import md.familyapp.parent.data.model.InstalledAppDto
import md.familyapp.parent.ui.restrictions.RestrictionsFragment

/** A tick in the block picker blocks (or unblocks) that app at once; «Готово» then syncs the chips. */
class AppPickerListener(val checked: BooleanArray, val apps: List<InstalledAppDto>, val fragment: RestrictionsFragment) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        checked[which] = isChecked
        val pkg = apps[which].packageName
        if (isChecked) fragment.viewModel.blockApp(pkg) else fragment.viewModel.unblockApp(pkg)
    }
}
