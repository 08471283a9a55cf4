/*
 * Extends TypedMember with a single accessor returning a d_2 descriptor.
 */
package reflect.members;

public interface DescriptorMember extends TypedMember {
    kotlin.reflect.jvm.internal.impl.descriptors.d_2 getDescriptor();
}
