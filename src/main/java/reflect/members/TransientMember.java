/*
 * A MemberBase subclass that passes its type and owner straight to the superclass and whose
 * toString prefixes the type with a Transient tag.
 */
package reflect.members;

import kotlin.reflect.jvm.internal.impl.types.w_2;

public final class TransientMember extends MemberBase {

    public TransientMember(w_2 type, TypedMember owner) {
        super(type,owner);

        return;
    }

    @Override
    public final String toString() {
        return "{Transient} : " + getType();
    }
}
