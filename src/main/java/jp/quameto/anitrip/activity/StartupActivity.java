/*
 * Sends launch to the top screen when a user is logged in and to the welcome screen otherwise,
 * then waits for that screen's result. Each onResume starts the next screen again until
 * onActivityResult sees RESULT_OK or the application's initialized flag. At that point this
 * activity finishes, clears the flag and stops relaunching.
 */
package jp.quameto.anitrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.Logger;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.activity.firstboot.WelcomeActivity;

public class StartupActivity extends Activity {
	private static final String TAG = "StartupActivity";

	private boolean resultReceived = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate()");

		resultReceived = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume()");

		super.onResume();
		launchNextScreen();
	}

	@Override
	protected void onPause() {
		Logger.debug(TAG, "onPause()");

		super.onPause();
	}

	private void launchNextScreen(){
		// Set once a finishing result has arrived, so the onResume that follows the return does
		// not start another screen.
		if(resultReceived){
			return;
		}

		Intent intent = new Intent();
		if(ButaimeguriApplication.isLoggedIn()) {
			intent.setClassName(getPackageName(), TopActivity.class.getName());
		} else {
			intent.setClassName(getPackageName(), WelcomeActivity.class.getName());
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.debug(TAG, "onActivityResult():"+resultCode);

		ButaimeguriApplication app = ((ButaimeguriApplication)getApplication());
		// A cancel without the initialized flag leaves resultReceived false, so the next onResume
		// starts the next screen again.
		if (resultCode == RESULT_OK || app.isInitialized()) {
			finish();
			app.setInitialized(false);
			resultReceived = true;
		}
	}

	@Override
	protected void onDestroy() {
		Logger.debug(TAG, "onDestroy");
		super.onDestroy();
	}
}
