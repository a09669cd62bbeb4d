/*
 * Logs failures under a tag before passing them to a Result callback, and maps location error
 * numbers to the code and message sent back.
 */
package support

import android.util.Log
import webview.PigeonError

object ErrorReporter {
    /** Logs [error] under [name] and hands it to [callback] as a failure. */
    fun report(error: Throwable, name: String, callback: (Result<Unit>) -> Unit) {
        Log.e(name, "Failed: ${error.message}", error)
        callback(Result.failure(error))
    }

    fun reportNew(code: String, message: String?, details: Any?, name: String, callback: (Result<Unit>) -> Unit) =
        report(PigeonError(code, message, details), name, callback)

    /** The code sent back for a location error number. */
    fun codeOf(n: Int): String = when (n) {
        // 3 gives LOCATION_SERVICES_DISABLED, while any other number, such as 2, gives UNKNOWN.
        3 -> "LOCATION_SERVICES_DISABLED"
        else -> "UNKNOWN"
    }

    /** The message sent back for a location error number. */
    fun messageOf(n: Int): String = when (n) {
        3 -> "Location services are disabled. To receive location updates the location services should be enabled."
        else -> "An unknown error occurred."
    }
}
