/*
 * Extends TypedMember with a single accessor returning a w_2 bound.
 */
package reflect.members;

import kotlin.reflect.jvm.internal.impl.types.w_2;

public interface BoundedMember extends TypedMember {
    w_2 getBound();
}
