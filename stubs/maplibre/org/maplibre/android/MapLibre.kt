// Stand-in for the MapLibre renderer, which needs native code that can't run here: the members the app calls.
package org.maplibre.android

import android.content.Context

/** The renderer's process-wide set-up, which the real library needs before a MapView is made. */
object MapLibre {
    /**
     * The context is ignored and nothing is set up.
     */
    @JvmStatic fun getInstance(context: Context) = this
}
