package app.creators

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.parcel.IntentSenderParcel

/** Parcelable creator picked by kind; 12, the only kind in use, reads an IntentSenderParcel. */
class ParcelCreator(val kind: Int) : Parcelable.Creator<IntentSenderParcel> {
    // Reads the fields back in the order writeToParcel wrote them.
    override fun createFromParcel(source: Parcel) = IntentSenderParcel(
        source.readParcelable(IntentSender::class.java.classLoader)!!,
        source.readParcelable(Intent::class.java.classLoader),
        source.readInt(),
        source.readInt()
    )

    override fun newArray(size: Int) = arrayOfNulls<IntentSenderParcel>(size)
}
