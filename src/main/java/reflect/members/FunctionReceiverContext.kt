/*
 * Holds functionDescriptor, which may be null, with a receiver type, a name and a typed member,
 * which, unlike in ClassReceiverContext, is passed on to MemberBase. toString prints "Cxt { null
 * }" without a descriptor.
 */
package reflect.members

import kotlin.reflect.jvm.internal.impl.descriptors.a_2
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class FunctionReceiverContext(
    val functionDescriptor: a_2?,
    receiverType: KotlinType,
    override val name: Name?,
    typedMember: TypedMember?
) : MemberBase(receiverType, typedMember), NamedMember {

    override fun toString(): String {
        return "Cxt { $functionDescriptor }"
    }
}
