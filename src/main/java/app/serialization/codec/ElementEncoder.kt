/*
 * Declares the per-element write calls that a structured encoder exposes, each taking the
 * element's descriptor and index. It also declares endStructure and the shouldEncodeElementDefault
 * query.
 */
package app.serialization.codec

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

interface ElementEncoder {

    fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)

    fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char)

    /**
     * Called once after a structure's last element has been written.
     */
    fun endStructure(desc: SerialDescriptor)

    fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte)

    fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float)

    fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int)

    fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)

    fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)

    fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T
    )

    /**
     * BaseEncoder's element methods do not consult this method; they use its own
     * shouldEncodeElementDefault2 instead.
     */
    fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean

    fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short)

    fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double)
}
