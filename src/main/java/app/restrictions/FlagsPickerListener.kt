package app.restrictions

import android.content.DialogInterface

/** Shell until J6 lands. */
class FlagsPickerListener(val checked: BooleanArray) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean): Unit = TODO("J6")
}
