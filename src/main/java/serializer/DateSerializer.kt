/*
 * Converts Date values to and from strings in the API's pattern. A new SimpleDateFormat is made
 * for every call, so no formatter is shared between threads, and each uses the JVM's default time
 * zone.
 */
package serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates of the coin API, as "yyyy-MM-dd HH:mm:ss"
 */
object DateSerializer : KSerializer<Date> {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("serializer.DateSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(SimpleDateFormat(PATTERN, Locale.US).format(value))
    }

    override fun deserialize(decoder: Decoder): Date {
        // A string that does not match the pattern makes parse throw ParseException.
        return SimpleDateFormat(PATTERN, Locale.US).parse(decoder.decodeString())!!
    }
}
