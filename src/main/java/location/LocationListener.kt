package location

interface LocationListener {
    /** [error] is one of the numbers that support.ErrorReporter turns into a code and message. */
    fun onError(error: Int)
}
