/*
 * Declares three lookups with no implementation here: one result for a classId, a collection for
 * an fqName, and a yes/no name check within a package.
 */
package descriptor.resolve;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.descriptors.d_2;
import kotlin.reflect.jvm.internal.impl.name.b_2;
import kotlin.reflect.jvm.internal.impl.name.c_2;
import kotlin.reflect.jvm.internal.impl.name.f_2;

public interface DescriptorProvider {
  d_2 findClassDescriptor(b_2 classId);
  Collection<d_2> findDescriptors(c_2 fqName);

  boolean containsName(c_2 packageFqName, f_2 name);
}
