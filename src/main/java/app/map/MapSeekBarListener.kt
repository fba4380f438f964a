package app.map

import android.content.Context
import android.widget.ImageView
import android.widget.SeekBar
import kotlin.jvm.internal.Ref
import md.familyapp.parent.ui.map.MapFragment

/**
 * Kind is set only by the public constructors. Both pass the same refs, view, context and tags
 * through unchanged.
 */
internal class MapSeekBarListener private constructor(private val kind: Int, private val counterRef: Ref.IntRef, private val imageView: ImageView, private val context: Context, private val firstRef: Ref.ObjectRef<*>, private val secondRef: Ref.ObjectRef<*>, private val fragment: MapFragment, private val tagA: String?, private val tagB: String?, private val zoomRef: Ref.LongRef) : SeekBar.OnSeekBarChangeListener {
    /**
     * A LongRef as the first argument selects kind 0, which changes zoomRef.
     */
    constructor(zoomRef: Ref.LongRef, imageView: ImageView, context: Context, firstRef: Ref.ObjectRef<*>, secondRef: Ref.ObjectRef<*>, fragment: MapFragment, tagA: String?, tagB: String?, counterRef: Ref.IntRef) : this(0, counterRef, imageView, context, firstRef, secondRef, fragment, tagA, tagB, zoomRef)

    /**
     * An IntRef as the first argument selects kind 1, which changes counterRef.
     */
    constructor(counterRef: Ref.IntRef, imageView: ImageView, context: Context, firstRef: Ref.ObjectRef<*>, secondRef: Ref.ObjectRef<*>, fragment: MapFragment, tagA: String?, tagB: String?, zoomRef: Ref.LongRef) : this(1, counterRef, imageView, context, firstRef, secondRef, fragment, tagA, tagB, zoomRef)

    override
    fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> {
                // Progress 0 gives 60, and each step adds 10, so progress 4 gives 100.
                val value = progress * 10 + 60
                zoomRef.element = value.toLong()
                // loadIcon gets the same shared refs, so it sees the value just written.
                MapFragment.loadIcon(counterRef, imageView, context, firstRef, secondRef, fragment, tagA, tagB, zoomRef)
            }
            else -> {
                // Progress 0 gives 12, so progress 8 gives 20.
                val value = progress + 12
                counterRef.element = value
                MapFragment.loadIcon(counterRef, imageView, context, firstRef, secondRef, fragment, tagA, tagB, zoomRef)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
