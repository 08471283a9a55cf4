/*
 * Holds a class descriptor, a receiver type and an optional name, passing null as the second
 * MemberBase argument. toString prefixes the inherited type.
 */
package reflect.members

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class ClassReceiverContext(
    val classDescriptor: ClassDescriptor,
    receiverType: KotlinType,
    override val name: Name?
) : MemberBase(receiverType, null), NamedMember {

    override fun toString(): String {
        return "${type}: Ctx { $classDescriptor }"
    }
}
