package app.restrictions

import android.content.DialogInterface

/** Records a tick of the «Всегда разрешены» picker; «Готово» applies them. */
class FlagsPickerListener(val checked: BooleanArray) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) { checked[which] = isChecked }
}
