/*
 * Declares the per-element read calls that a structured decoder exposes, each taking the element's
 * descriptor and index. Two members have defaults: decodeElementIndex returns -1 and
 * decodeSequentially returns false, so an implementor that overrides neither reports no elements
 * and does not read them in sequence.
 */
package app.serialization.codec

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

interface ElementDecoder {
    val serializersModule: SerializersModule


    fun decodeCollectionSize(descriptor: SerialDescriptor): Int

    fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float

    /**
     * previousValue defaults to null, so callers that have no earlier value can leave it out.
     */
    fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T? = null
    ): T

    fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long

    fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int

    fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char

    fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte

    /**
     * -1 is the value kotlinx.serialization uses as CompositeDecoder.DECODE_DONE, which means the
     * default reports the structure as finished straight away.
     */
    fun decodeElementIndex(descriptor: SerialDescriptor): Int = -1

    /**
     * false tells callers to ask decodeElementIndex for each element instead of reading them in
     * declaration order.
     */
    fun decodeSequentially(): Boolean = false

    fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short

    fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double

    fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean

    fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String

    fun endStructure(desc: SerialDescriptor)
}
