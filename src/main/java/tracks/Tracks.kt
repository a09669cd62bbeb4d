/*
 * A listener dispatch callback, and a track's sample rate and its length in samples.
 */
package tracks

interface EventListener {
    fun dispatch(listener: Any?)
}

class TrackParams(val sampleRate: Int, val totalSamples: Long)
