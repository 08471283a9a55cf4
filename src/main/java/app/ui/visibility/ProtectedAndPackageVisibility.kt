package app.ui.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.U_2
import kotlin.reflect.jvm.internal.impl.descriptors.V_2

class ProtectedAndPackageVisibility(name: String, isPublicAPI: Boolean) : V_2(name, isPublicAPI) {
    override fun b(): String {
        return "protected/*protected and package*/"
    }

    override fun c(): V_2 {
        return U_2.g_2.c
    }

    override fun a(visibility: V_2): Int? {
        // Compares with equals, where PackageVisibility uses identity.
        if (this == visibility) return 0
        // Null is returned only for U_2.b_2.c. Otherwise the answer is 1 for U_2.e.c or U_2.f_2.c
        // and -1 for the rest.
        if (visibility === U_2.b_2.c) return null
        return if (visibility === U_2.e.c || visibility === U_2.f_2.c)
            1
        else
            -1
    }

    companion object {
        @JvmField
        val INSTANCE = ProtectedAndPackageVisibility("protected_and_package", true)
    }
}
