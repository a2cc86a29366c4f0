/*
 * Hosts SeichiNowCameraFragment in a full-screen portrait window and passes this activity's intent
 * extras to it as arguments. Results that come back through onActivityResult are handed on to the
 * caller. On RESULT_OK, a positive key_action_id is sent on as ACTION_ID. Any result other than
 * code 2 finishes this screen, and both back and the home button cancel and finish it.
 */
package jp.quameto.anitrip.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager

import jp.quameto.anitrip.R
import jp.quameto.anitrip.fragment.SeichiNowCameraFragment

class SeichiNowCameraActivity : BaseActivity() {


    private val activityName = SeichiNowCameraActivity::class.java.name

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The incoming code is set first so the caller gets it even when no extra is added; e.g.
        // RESULT_OK with key_action_id 7 becomes RESULT_OK with ACTION_ID 7, while 0 or a missing
        // extra leaves RESULT_OK with no data.
        setResult(resultCode)
        when (resultCode) {
            Activity.RESULT_OK -> {
                val unitId = data?.getIntExtra("key_action_id", 0) ?: 0
                var intent: Intent? = null
                if (unitId > 0) {
                    val result = data!!.getIntExtra("key_action_id", 0)
                    intent = Intent()
                    intent.putExtra("ACTION_ID", result)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
            else -> {
                // Result code 2 keeps this screen open
                if (resultCode != 2) {
                    finish()
                }
            }

        }

    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is added, so these run
        // ahead of super.onCreate.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setLayoutId(R.layout.activity_seichi_now_camera)
        super.onCreate(savedInstanceState)
        val fragmentManager = supportFragmentManager

        val fragment = SeichiNowCameraFragment()
        val extras = intent.extras
        // With no extras the fragment gets no arguments.
        extras?.let { fragment.arguments = extras }

        fragmentManager.beginTransaction().replace(R.id.frame_camera, fragment).commit()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home behaves like back, yet the superclass result is still returned below.
        if (item.itemId == android.R.id.home) {
            // this takes the user 'back', as if they pressed the left-facing triangle icon on the main android toolbar.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // An IllegalStateException from the orientation request is swallowed, leaving the current
        // orientation in place.
        try {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: IllegalStateException) {
            // Do nothing.
        }
    }

    companion object {
    }
}
