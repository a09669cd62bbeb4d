/*
 * Drives MainActivity under Robolectric through its method-call handler, with shadowed system
 * services. Memory must report the total and the low-RAM flag, openWith must start a chooser only
 * for a URI that resolves, and other methods must be not implemented.
 */
package app.renverix.com

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import channel.MethodCall
import channel.MethodResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the Flutter side: keeps the answer it is given. */
class Answer : MethodResult {
    /**
     * Starts as "none", so a handler that never answers differs from a success with null.
     */
    var value: Any? = "none"
    override fun success(result: Any?) { value = result }
    override fun error(code: String, message: String?, details: Any?) { value = listOf(code, message, details) }
    override fun notImplemented() { value = "notImplemented" }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Each call gets a fresh Answer and returns what the handler left in it, which stays "none" if
     * nothing answered synchronously.
     */
    private fun call(method: String, arguments: Map<String, Any?>? = null) =
        Answer().also { activity.methodCallHandler.onMethodCall(MethodCall(method, arguments), it) }.value

    @Test
    fun memoryAnswersTotalAndLowRam() {
        val manager = shadowOf(activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // Only totalMem is set, and the reply must carry it unchanged, 4096 here, next to the
        // low-RAM flag.
        manager.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4096L })
        manager.setIsLowRamDevice(true)
        assertEquals(mapOf("total" to 4096L, "lowRam" to true), call("memory"))
    }

    @Test
    fun openWithStartsAChooserOnlyWhenTheUriResolves() {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a.pdf"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "viewer.Open" }
        })
        assertEquals(true, call("openWith", mapOf("uri" to "https://example.org/a.pdf", "title" to "Open")))
        // The started intent is a chooser wrapping the view intent, not the view intent itself.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        // Without a uri argument the call answers false, and nextStartedActivity being null shows
        // that nothing was started.
        assertEquals(false, call("openWith", mapOf("title" to "Open")))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun otherMethodsAreNotImplemented() = assertEquals("notImplemented", call("share"))
}
