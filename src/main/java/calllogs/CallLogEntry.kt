package calllogs

/**
 * One call of the clone-phone call log export (CallLogs_<time>.json): written by the call logs
 * category, read back by the import of received call logs.
 */
class CallLogEntry {
    var number: String? = null
    var name: String? = null
    var type: String? = null
    var date: Long = 0
}
