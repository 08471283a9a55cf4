package app.ui.visibility

import kotlin.reflect.jvm.internal.impl.descriptors.U_2
import kotlin.reflect.jvm.internal.impl.descriptors.V_2

class PackageVisibility(name: String, isPublicAPI: Boolean) : V_2(name, isPublicAPI) {
    override fun b(): String {
        return "public/*package*/"
    }

    override fun c(): V_2 {
        return U_2.g_2.c
    }

    /**
     * Returns 0 for this same instance, 1 for U_2.e.c or U_2.f_2.c, and -1 for anything else.
     */
    override fun a(visibility: V_2): Int? {
        if (this === visibility) return 0
        return if (visibility === U_2.e.c || visibility === U_2.f_2.c)
            1
        else
            -1
    }

    companion object {
        @JvmField
        val INSTANCE = PackageVisibility("package", false)
    }
}
