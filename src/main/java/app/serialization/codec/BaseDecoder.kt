/*
 * Bridges per-element decoding onto single-value decoding. Each element method ignores its
 * descriptor and index and calls the matching primitive decode, so a subclass only supplies the
 * primitive reads and the ElementDecoder members left open. Because the index is dropped, values
 * must come from the input in the order the caller asks for them.
 */
package app.serialization.codec

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder

abstract class BaseDecoder : Decoder, ElementDecoder {


    /**
     * The descriptor and index are unused, so this reads whatever float comes next.
     */
    final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float = decodeFloat()

    /**
     * Passes previousValue on to decodeSerializableOrDefault, which a subclass can override to
     * make use of it.
     */
    final override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T {
        return decodeSerializableOrDefault(deserializer, previousValue)
    }

    // The previous value is ignored; the value is always decoded anew.
    open fun <T> decodeSerializableOrDefault(deserializer: DeserializationStrategy<T>, previousValue: T?): T = decodeSerializableValue(deserializer)

    final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long = decodeLong()

    final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int = decodeInt()

    final override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char = decodeChar()

    final override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte = decodeByte()

    /**
     * The primitive reads from here on are what subclasses must implement; the final element
     * methods above route to them.
     */
    abstract override fun decodeByte(): Byte

    final override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short = decodeShort()

    abstract override fun decodeShort(): Short

    abstract override fun decodeFloat(): Float

    final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double = decodeDouble()

    abstract override fun decodeDouble(): Double

    final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean = decodeBoolean()

    abstract override fun decodeBoolean(): Boolean

    final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String = decodeString()

    abstract override fun decodeString(): String

    abstract override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T

    abstract override fun decodeInt(): Int

    abstract override fun decodeChar(): Char

    abstract override fun decodeLong(): Long
}
