/*
 * Builds one message from seven semicolon-joined fields and a fixed trailing marker field, then
 * pads it with '1' characters to 1024 characters using a padding string built once and reused. A
 * null field is written as the text "null" by the string templates.
 */
package app.dispatch

object PayloadSigner {
    var paddingCache: String? = null
    @JvmField
    var prefix: String = ""

    // Pads the string with '1' characters up to a total length of 1024
    fun appendPadding(s: String): String {
        try {
            if (paddingCache == null) {
                var s1 = ""
                val fN = 1024

                for (i in 1..fN) {
                    s1 += "1"
                }

                paddingCache = s1
            }
            // For a 30-character message this keeps the first 994 padding characters. A message
            // longer than 1024 gives a negative end index, and the exception is swallowed so an
            // empty string is returned.
            var s1: String = paddingCache!!.substring(0, paddingCache!!.length - s.length)
            println("ReceivingThread${s.length} / ${s1?.length} / ${paddingCache?.length} / ${(s + s1).length}")
            return s + s1
        } catch (ex: Exception) {
        }
        return ""
    }

    fun buildSignedPayload(type: String?, position: String, folderName: String?, fileName: String?, fileSize: String?, categoryName: String?, platform: String?): String {
        var padded = "$type"
        padded += ";$position;$folderName"
        padded += ";$fileName;$fileSize"
        padded += ";$categoryName;$platform"
        padded += ";Q4UEOF"
        padded = appendPadding(padded)
        return padded
    }
}
