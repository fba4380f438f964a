package app.update

import android.content.DialogInterface
import md.familyapp.parent.ui.main.MainActivity

/** Shell until J11 lands: kind 0 is the update button, 1 the Later button. */
class UpdateDialogListener(private val activity: MainActivity, private val info: UpdateInfo, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int): Unit = TODO("J11")
}
