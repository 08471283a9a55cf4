package app.dispatch

/**
 * Reads the fixed-size packets that PayloadSigner builds: the fields before the ";Q4UEOF" marker,
 * split on ';'. Null when the marker is missing.
 */
class PacketParser {
    fun parsePacketMetaDataString(packet: String?): Array<String>? {
        if (packet == null) return null
        val end = packet.indexOf("Q4UEOF")
        if (end < 0) return null
        val fields = packet.substring(0, end).trimEnd(';')
        if (fields.isEmpty()) return null
        return fields.split(";").toTypedArray()
    }

    companion object {
        private val instance = PacketParser()

        @JvmStatic
        fun getInstance(): PacketParser = instance
    }
}
