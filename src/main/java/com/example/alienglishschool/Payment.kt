package com.example.alienglishschool

// Payment record. Only the methods in METHODS are selectable; METHOD_ONLINE is not among them.
data class Payment(
    val id: String = "",
    val studentId: String = "",
    val classId: String = "",
    val termId: String = "",
    val amount: Double = 0.0,
    val date: String = "",
    val method: String = METHOD_CASH,
    val note: String = "",
    val recordedBy: String = "",
    val createdAt: Long = 0L,
) {
    /**
     * Methods are stored as plain strings. METHOD_CASH is also the default method for a new
     * record.
     */
    companion object {
        const val METHOD_CASH = "cash"
        const val METHOD_TRANSFER = "transfer"
        const val METHOD_ONLINE = "online" // unselectable (see METHODS)
        // Cash/transfer only.
        val METHODS = listOf(METHOD_CASH, METHOD_TRANSFER)
    }
}
