/*
 * Holds the single integer age group decoded from the serialized "agegroup" field.
 */
package jp.quameto.anitrip.entity.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgeGroupResponse(
    @SerialName("agegroup")
    val agegroup: Int
)
