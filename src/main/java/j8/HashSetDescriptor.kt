/*
 * Gives a set descriptor built over an element descriptor the serial name
 * kotlin.collections.HashSet.
 */
package j8

import kotlinx.serialization.descriptors.SerialDescriptor

public class HashSetDescriptor(elementDesc: SerialDescriptor) : k0_2(elementDesc) {
    override val serialName: String = "kotlin.collections.HashSet"
}
