/*
 * Parcelable holder for an IntentSender, an optional Intent, a request code and flags.
 * writeToParcel writes them in that order, and CREATOR, a ParcelCreator built with 12, has to read
 * them back in that same order.
 */
package app.parcel

import app.creators.ParcelCreator

class IntentSenderParcel(
    val intentSender: android.content.IntentSender,
    val intent: android.content.Intent?,
    val requestCode: Int,
    val flags: Int
) : android.os.Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: android.os.Parcel, parcelableFlags: Int) {
        dest.writeParcelable(intentSender, parcelableFlags)
        dest.writeParcelable(intent, parcelableFlags)
        dest.writeInt(requestCode)
        dest.writeInt(flags)
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<IntentSenderParcel> = ParcelCreator(12)
    }
}
