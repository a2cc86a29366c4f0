/*
 * Shows one image, whose URI string comes from the IMAGE_URI extra, on a portrait-locked screen
 * that closes when the close image is tapped.
 */
package jp.quameto.anitrip.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import app.image.loadWallpaperThumbnail

import jp.quameto.anitrip.R

class TranslucentScaleActivity : BaseActivity() {
    val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_image_view)

        // An IllegalStateException from the orientation request is caught, so the image still
        // loads and the screen keeps its current orientation.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: IllegalStateException) {
            // The orientation cannot be fixed here; the current one is kept.
        }

        val uri = intent.getStringExtra("IMAGE_URI")

        val imageView = findViewById<View>(R.id.mainImageView) as ImageView
        imageView.loadWallpaperThumbnail(this@TranslucentScaleActivity, uri)

        val closeImageView = findViewById<View>(R.id.closeImageView)
        closeImageView.setOnClickListener { finish() }
    }

    companion object
}
