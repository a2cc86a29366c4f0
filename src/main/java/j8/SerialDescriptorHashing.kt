/*
 * Computes a descriptor hash with the usual multiply-by-31 scheme. It mixes the serial name, the
 * content hash of the type parameter array, and separate running hashes of the element
 * descriptors' serial names and kinds.
 */
package j8

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.elementDescriptors

public fun SerialDescriptor.hashCodeImpl(typeParams: Array<out SerialDescriptor>): Int {
    var result = serialName.hashCode()
    result = 31 * result + typeParams.contentHashCode()
    val elementDescriptors = this.elementDescriptors
    var namesHash = 1
    for (descriptor in elementDescriptors) {
        namesHash = 31 * namesHash + (descriptor.serialName?.hashCode() ?: 0)
    }
    // Names and kinds each fold into their own accumulator starting at 1. The two are combined
    // into the result only at the end.
    var kindHash = 1
    for (descriptor in elementDescriptors) {
        kindHash = 31 * kindHash + (descriptor.kind?.hashCode() ?: 0)
    }
    result = 31 * result + namesHash
    result = 31 * result + kindHash
    return result
}
