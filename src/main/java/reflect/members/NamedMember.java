/*
 * Extends TypedMember with a single accessor returning an f_2 name.
 */
package reflect.members;

public interface NamedMember extends TypedMember {
    kotlin.reflect.jvm.internal.impl.name.f_2 getName();
}
