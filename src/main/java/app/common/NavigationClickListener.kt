package app.common

/** Kind 4 (the only one used): closes the given dialog, as the add-child "Отмена" button. */
class NavigationClickListener(private val target: Any, private val kind: Int) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) = (target as android.content.DialogInterface).dismiss()
}
