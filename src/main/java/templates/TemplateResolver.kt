/*
 * Looks up a named template through the given provider and turns a missing one into a
 * ParsingException.
 */
package templates

import D.StringUtils
import com.yandex.div.json.ParsingException
import com.yandex.div.json.ParsingExceptionReason
import org.json.JSONObject

object TemplateResolver {

    @JvmStatic
    @Throws(ParsingException::class)
    fun resolveTemplate(templateProvider: D2.d_2, str: String?, `object`: JSONObject): C2.b_2 {
        val template: C2.b_2? = templateProvider.get(str)
        // A null result, whether the name is null or simply absent, throws with reason
        // MISSING_TEMPLATE. The message names str, and the exception carries the JSON object being
        // parsed.
        if (template == null) {
            throw ParsingException(
                ParsingExceptionReason.MISSING_TEMPLATE,
                StringUtils.surround("Template '", str, "' is missing!"),
                null,
                u2.c_2(`object`),
                kotlin.reflect.jvm.internal.impl.types.o_2.K(`object`)
            )
        }
        // Only a non-null template reaches this return.
        return template
    }

}
