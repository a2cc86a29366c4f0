package app.util

import android.hardware.Camera

object CameraSizes {
    /**
     * Gets the preview size whose aspect ratio is closest to 16:9.
     * Among sizes within a small tolerance of 16:9, a wider one may be preferred.
     * @param previewSizes supported preview sizes
     * @return the chosen preview size, or null if none
     */
    fun chooseOptimalSize(previewSizes: List<Camera.Size>?): Camera.Size? {
        // A null list and an empty list both give null.
        if (previewSizes == null) {
            return null
        }
        // Find the preferred preview size.
        val preferredAspectRatio = 16.0 / 9.0
        val aspectRatioTolerance = 0.05
        var optimalSize: Camera.Size? = null
        var minAspectRatioDiff = Double.MAX_VALUE
        for (size in previewSizes) {
            val aspectRatio = size.width.toDouble() / size.height
            val aspectRatioDiff = Math.abs(aspectRatio - preferredAspectRatio)
            // A strictly closer ratio always replaces the current choice. A tie at the same
            // distance falls to the tolerance branch.
            if (aspectRatioDiff < minAspectRatioDiff) {
                // We came closer to preferred aspect ratio - take this preview size
                minAspectRatioDiff = aspectRatioDiff
                optimalSize = size
            } else if (aspectRatioDiff < aspectRatioTolerance) {
                // Not very far from the preferred aspect ratio. Take the wider preview size.
                if (optimalSize == null || optimalSize.width < size.width) {
                    optimalSize = size
                }
            }
        }
        return optimalSize
    }
}
