/*
 * Key and value are percent-encoded separately, so an '=' or '&' inside either cannot split the
 * pair.
 */
package forms

import java.net.URLEncoder
import md.familyapp.parent.ui.subscription.ApbPaymentActivity

/** Writes one payment form field as a URL-encoded name=value pair of the POST body. */
class FieldTransform(activity: ApbPaymentActivity) : (Map.Entry<String, String>) -> CharSequence {
    /**
     * URLEncoder uses form encoding, so a space becomes '+', not %20.
     */
    override fun invoke(field: Map.Entry<String, String>): CharSequence =
        URLEncoder.encode(field.key, "UTF-8") + "=" + URLEncoder.encode(field.value, "UTF-8")
}
