/*
 * Turns slider progress into either an icon size or a name text size, writes it into a shared Ref
 * and has MapFragment.loadIcon rebuild the icon. The public constructors differ only in the type
 * of their first argument, which picks the mode. Every loadIcon call gets both Refs, so the
 * rebuilt icon always uses the latest icon and name sizes together.
 */
package app.map

import android.content.Context
import android.widget.ImageView
import android.widget.SeekBar
import kotlin.jvm.internal.Ref
import md.familyapp.parent.ui.map.MapFragment

/**
 * kind 0 writes iconSizeRef; any other value writes nameSizeRef.
 */
internal class MapSeekBarListener private constructor(private val kind: Int, private val nameSizeRef: Ref.IntRef, private val imageView: ImageView, private val context: Context, private val avatarRef: Ref.ObjectRef<*>, private val colorRef: Ref.ObjectRef<*>, private val fragment: MapFragment, private val childName: String?, private val childId: String?, private val iconSizeRef: Ref.LongRef) : SeekBar.OnSeekBarChangeListener {
    /**
     * A LongRef as the first argument selects kind 0, which changes iconSizeRef.
     */
    constructor(iconSizeRef: Ref.LongRef, imageView: ImageView, context: Context, avatarRef: Ref.ObjectRef<*>, colorRef: Ref.ObjectRef<*>, fragment: MapFragment, childName: String?, childId: String?, nameSizeRef: Ref.IntRef) : this(0, nameSizeRef, imageView, context, avatarRef, colorRef, fragment, childName, childId, iconSizeRef)

    /**
     * An IntRef as the first argument selects kind 1, which changes nameSizeRef.
     */
    constructor(nameSizeRef: Ref.IntRef, imageView: ImageView, context: Context, avatarRef: Ref.ObjectRef<*>, colorRef: Ref.ObjectRef<*>, fragment: MapFragment, childName: String?, childId: String?, iconSizeRef: Ref.LongRef) : this(1, nameSizeRef, imageView, context, avatarRef, colorRef, fragment, childName, childId, iconSizeRef)

    override
    fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> {
                // Icon size grows by 10 per step from 60, e.g. progress 4 gives 4*10+60 = 100.
                val value = progress * 10 + 60
                iconSizeRef.element = value.toLong()
                MapFragment.loadIcon(nameSizeRef, imageView, context, avatarRef, colorRef, fragment, childName, childId, iconSizeRef)
            }
            else -> {
                // Name size starts at 12, so progress 6 gives 18.
                val value = progress + 12
                nameSizeRef.element = value
                MapFragment.loadIcon(nameSizeRef, imageView, context, avatarRef, colorRef, fragment, childName, childId, iconSizeRef)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
