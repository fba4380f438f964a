/*
 * Seek bar listener: kind 0 writes a radius label to a TextView, and any other kind stores
 * progress plus 2 in a shared IntRef.
 */
package app.map

import android.widget.SeekBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class RadiusSeekListener(private val target: Any?, private val kind: Int) : SeekBar.OnSeekBarChangeListener {
    override
    fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (kind) {
            // Progress 3 gives (3+1)*50 = 200 m.
            0 -> (target as TextView).text = "Радиус: ${(progress + 1) * 50}м"
            else -> (target as Ref.IntRef).element = progress + 2
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
