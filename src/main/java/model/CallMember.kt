/*
 * A call participant; phone, then email, then id give its telecom address.
 */
package model

data class CallMember(
    val id: String,
    val phoneNumber: String?,
    val email: String?,
    val displayName: String?,
    val avatarUrl: String?,
)
