/*
 * Zooms the SeichiNowCameraFragment camera from a seek bar and pauses the fragment's
 * control-hiding task while the thumb is dragged.
 */
package jp.quameto.anitrip.fragment

import android.widget.SeekBar

class ZoomSeekBarListener(
    private val fragment: SeichiNowCameraFragment,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Zoom changes are skipped during a capture or while zoomBusy is set.
        if (fragment.autoFocusListener != null
            && fragment.camera != null
            && !fragment.autoFocusListener!!.isCapturing
            && !fragment.zoomBusy.get()
        ) {
            val camera = fragment.camera

            // 最大ズームを超えないように制限する
            val param = camera!!.parameters
            // Progress above the camera's limit is clamped: with maxZoom 30, progress 40 sets zoom
            // 30.
            if (progress > param.maxZoom) {
                param.zoom = param.maxZoom
            } else {
                param.zoom = progress
            }
            camera.parameters = param
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        fragment.handler!!.removeCallbacks(fragment.hideControlsTask)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Hiding is rescheduled 5000 ms after release.
        fragment.handler!!.postDelayed(fragment.hideControlsTask, 5000)
    }
}
