/*
 * Wraps every per-element encode in a check. A value is written only when
 * shouldEncodeElementDefault2 returns true for its descriptor and index; when it returns false,
 * nothing at all is written for that element. Subclasses supply that check and the primitive
 * encode methods. The element methods are final, so every element encode passes through the same
 * check.
 */
package app.serialization.codec

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

abstract class BaseEncoder : Encoder, ElementEncoder {


    /**
     * When the check is false, the element is skipped without any placeholder. A decoder built on
     * BaseDecoder ignores indices, so it must be made to skip the same elements or later values
     * will be read into the wrong places.
     */
    final override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeLong(value)
    }

    final override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeChar(value)
    }

    final override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeByte(value)
    }

    final override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeFloat(value)
    }

    final override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeInt(value)
    }

    final override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeBoolean(value)
    }

    final override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeString(value)
    }

    /**
     * Nested values pass through the same check and are then written by encodeSerializableValue.
     */
    final override fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T
    ) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeSerializableValue(serializer, value)
    }

    final override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeShort(value)
    }

    final override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) {
        if (shouldEncodeElementDefault2(descriptor, index))
            encodeDouble(value)
    }

    /**
     * This check is separate from ElementEncoder.shouldEncodeElementDefault, and the element
     * methods consult only this one. Overriding the interface method alone does not change what
     * gets written.
     */
    abstract fun shouldEncodeElementDefault2(descriptor: SerialDescriptor, index: Int): Boolean

    abstract override fun encodeDouble(value: Double)

    abstract override fun encodeShort(value: Short)

    abstract override fun encodeByte(value: Byte)

    abstract override fun encodeBoolean(value: Boolean)

    abstract override fun encodeFloat(value: Float)

    abstract override fun encodeChar(value: Char)

    abstract override fun encodeInt(value: Int)

    abstract override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T)

    abstract override fun encodeLong(value: Long)

    abstract override fun encodeString(value: String)
}
