/*
 * Base interface of the member types here, exposing one w_2 type.
 */
package reflect.members;

import kotlin.reflect.jvm.internal.impl.types.w_2;

public interface TypedMember {
    w_2 getType();
}
