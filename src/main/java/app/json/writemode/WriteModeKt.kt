/*
 * Chooses the JSON write mode for a serial descriptor: polymorphic kinds become POLY_OBJ, lists
 * become LIST, maps become MAP, and anything else becomes OBJ.
 */
package app.json.writemode

import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.internal.InvalidKeyKindException

public fun Json.switchMode(desc: SerialDescriptor): WriteMode =
    when (desc.kind) {
        is PolymorphicKind -> WriteMode.POLY_OBJ
        StructureKind.LIST -> WriteMode.LIST
        StructureKind.MAP -> {
            // Element 0 of a map descriptor is its key, and primitive or enum keys, as in
            // Map<String, Int>, keep MAP mode.
            val elementDescriptor = desc.getElementDescriptor(0)
            when (elementDescriptor.kind) {
                is PrimitiveKind, SerialKind.ENUM -> WriteMode.MAP
                else -> {
                    // Structured keys, such as a class, need allowStructuredMapKeys, and with it
                    // the map is written in LIST mode; otherwise this throws.
                    if (!configuration.allowStructuredMapKeys) {
                        throw InvalidKeyKindException(elementDescriptor)
                    }
                    WriteMode.LIST
                }
            }
        }
        else -> WriteMode.OBJ
    }
