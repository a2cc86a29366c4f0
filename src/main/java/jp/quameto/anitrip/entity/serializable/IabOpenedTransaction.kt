/*
 * Serializable record holding an id, a sku and a tracking id.
 */
package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.Serializable

@Serializable
data class IabOpenedTransaction(
    val id: Int,
    val sku: String,
    val trackingId: String
)
