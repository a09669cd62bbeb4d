/*
 * Keeps the samples an adapter buffers and the start time it compares them against, and forwards
 * each published sample to the output function.
 */
package cache

/** Buffers samples and publishes them to [output]. */
class CacheManager(private val output: (BufferedSample) -> Unit) {
    val samples = mutableListOf<BufferedSample>()

    /** -9223372036854775807L while unset. */
    var startTime = -9223372036854775807L

    fun publish(sample: BufferedSample) = output(sample)
}
