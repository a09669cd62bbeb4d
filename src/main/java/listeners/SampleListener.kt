/*
 * Callback that receives a sample as the same object it was given.
 */
package listeners

import cache.Sample

interface SampleListener {
    fun onSample(sample: Sample)
}
