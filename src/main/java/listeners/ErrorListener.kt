package listeners

import cache.Sample

interface ErrorListener {
    fun onSample(sample: Sample)
}
