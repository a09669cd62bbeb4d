/*
 * An activity that hands method calls from the Flutter side to one CallbackAdapter of kind 0,
 * built over the activity itself.
 */
package app.renverix.com

import android.app.Activity
import app.renverix.webview.CallbackAdapter

/** The app's start: the Flutter side sends its method calls to [methodCallHandler]. */
class MainActivity : Activity() {
    val methodCallHandler = CallbackAdapter(0, this)
}
