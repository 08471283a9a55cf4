/*
 * Lists four transfer states and maps them to and from integers.
 */
package com.example.transferdatamodel.models

enum class STATUS {
    Send, SendingData, ReceivingData, History;

    // Stays 0 until STATUS(int) is called
    private var intValue = 0

    fun STATUS(intValue: Int) {
        this.intValue = intValue
    }

    fun getStatus(): Int {
        return intValue
    }

    /**
     * Codes 0 to 3 follow declaration order, and any other code falls back to Send.
     */
    fun getStatusEnum(status: Int): STATUS {
        when (status) {
            0 -> return Send
            1 -> return SendingData
            2 -> return ReceivingData
            3 -> return History
        }
        return Send
    }
}
