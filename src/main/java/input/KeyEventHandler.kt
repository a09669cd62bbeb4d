/*
 * Callback told the handled flag of a key-event reply, which is false when the reply lacks it.
 */
package input

/** Told whether the Flutter side handled a key event. */
interface KeyEventHandler {
    fun onHandled(handled: Boolean)
}
