/*
 * Holds a user's phone number and a name that may be null.
 */
package app.profile

data class UserInfo(
        val name: String?,
        val phone: String
)
