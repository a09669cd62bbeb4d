/*
 * Callback through which failed location lookups report their error number.
 */
package location

interface LocationListener {
    /** [error] is a location error number; 2 means the position could not be acquired. */
    fun onError(error: Int)
}
