/*
 * Wraps a class descriptor as both descriptor and typed member, exposing its defaultType as the
 * type. Holders are equal when their descriptors are equal, and hashCode uses the same descriptor,
 * so hashed collections agree with equals.
 */
package reflect.members

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class ClassTypeHolder(val classDescriptor: ClassDescriptor) : DescriptorMember, TypedMember {
    override val descriptor: ClassDescriptor
        get() = classDescriptor

    override val type: KotlinType
        get() = classDescriptor.defaultType

    override fun equals(other: Any?): Boolean {
        return other is ClassTypeHolder
                && classDescriptor == other.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{${classDescriptor.defaultType}}"
    }
}
