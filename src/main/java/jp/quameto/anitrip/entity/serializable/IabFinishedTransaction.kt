/*
 * Carries a finished in-app billing transaction decoded from serialized data: an id, a tracking
 * id, and the receipt with its signature.
 */
package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IabFinishedTransaction(
    @SerialName("id")
    val id: Int,
    @SerialName("trackingId")
    val trackingId: String,
    @SerialName("receipt")
    val receipt: String,
    @SerialName("signature")
    val signature: String
)
