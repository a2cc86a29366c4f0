/*
 * Sends a serial code to the server and acts on the reply according to the action string given
 * with the submission. A subclass calls submitSerialCode, which stores the action in pendingAction
 * and posts the id and code through the shared LoaderHelper. responseListener then routes the JSON
 * reply to the present, information, check-in, internal-web or external-web handler, or shows an
 * illegal-parameter dialog for any other action. onCreate registers the listener and callback
 * before any submission, and onDestroy cancels pending loads. Screens started from here finish
 * this activity when they return.
 */
package jp.quameto.anitrip.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.download.LoadResult;
import app.dialog.DialogLauncher;
import app.dialog2.QrInformationDialogFragment;
import factory.LoaderFactory;
import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.Event;
import app.model.InfoDetail;
import app.model.InfoSummary;
import app.model.Spot;
import app.ui.DialogCallback;
import app.util.Logger;
import app.util.ToastUtils;
import app.util3.FutureFactory;
import app.util3.FutureWaitTask;
import app.util3.UrlSchemeHelper;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.backend.DatabaseException;
import jp.quameto.anitrip.fragment.dialog.UrlSchemeCodeResponseDialogFragment;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerialCodeActivity extends ArDownloadBaseActivity implements DialogCallback {
	private final LoaderHelper loaderHelper = LoaderFactory.getFactory().getDefaultLoaderHelper();

	/**
	 * Read when a reply arrives, so the reply is handled according to the action of the latest
	 * submitSerialCode call; while still empty, a reply goes to the default branch.
	 */
	private String pendingAction = "";

	private final LoaderHelper.LoaderCallback responseListener = new LoaderHelper.LoaderCallback() {
		@Override
		public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
			final String action = pendingAction;
			switch(action){
				case "present":
					handlePresent(response);
					break;

				case "information":
					handleInformation(response);
					break;

				case "checkin":
					openSceneDetail(response);
					break;

				case "internal-web":
					handleInternalWeb(response);
					break;

				case "external-web":
					handleExternalWeb(response);
					break;

				default:
					UrlSchemeHelper.showIllegalParamDialog(SerialCodeActivity.this, SerialCodeActivity.this);
					break;
			}
		}

		@Override
		public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception e) {
		}
	};

	@SneakyThrows
	private void openSceneDetail(JSONObject response) {
		// An IllegalStateException from the orientation request is ignored, so navigation still
		// proceeds in the current orientation.
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (IllegalStateException e) {
			// nop.
		}

		JSONObject data = response.getJSONObject("data");
		JSONObject spotObj = data.getJSONObject("spots");

		// optJSONArray yields null for an absent array; a null spots list sends the user back with
		// an illegal-parameter toast.
		java.util.ArrayList<Spot> spots = Spot.parseList(spotObj.optJSONArray("spots"));
		java.util.ArrayList<Event> events = Event.parseList(spotObj.optJSONArray("events"));

		if(spots == null){
			ToastUtils.showShortToast(this, R.string.toast_urlscheme_illegal_parameter);
			finish();
			return;
		}

		// Only the first spot is opened, after the reply's events have been merged into it.
		Spot spot = spots.get(0);
		if (spot == null) {
			ToastUtils.showShortToast(this, R.string.toast_urlscheme_illegal_parameter);
			finish();
			return;
		}

		mergeEventData(spot, events);

		Intent i = new Intent();
		i.setClassName(getPackageName(), SceneDetailActivity.class.getName());
		i.putExtra("isLaunchByUrlOpen", true);
		i.putExtra("SPOT_DATA", spot);

		// The result of this request is handled in onActivityResult, which passes OK or cancel on
		// to this activity's caller and finishes.
		startActivityForResult(i, 43780);
	}

	@SneakyThrows
	private void handlePresent(final JSONObject response) {
		JSONObject data = response.getJSONObject("data");
		final Bundle bundle = UrlSchemeCodeResponseDialogFragment.bundleFromJson(data);
		// The reply's top-level result code is added to the bundle built from data, so the result
		// dialog receives it.
		bundle.putSerializable("result", response.getInt("result"));

		try {
			// FutureFactory turns data into download futures. A finished or cancelled download
			// ends in the result dialog, while a download error or a DatabaseException from
			// loadItems shows the error dialog.
			startDownload(loadItems(FutureFactory.createFutures(data)), new FutureWaitTask.FutureWaitCallback() {
				@Override
				public void onSuccess(@NonNull List<Future<LoadResult>> results) {
					showResultDialog(bundle);
				}

				@Override
				public void onCancelled(@NonNull List<Future<LoadResult>> results) {
					showResultDialog(bundle);
				}

				@Override
				public void onError(@NonNull Exception e, @NonNull List<Future<LoadResult>> results) {
					showErrorDialog(bundle);
				}

				@Override
				public void onStart(@NonNull List<Future<LoadResult>> results) {
				}
			});
		} catch (DatabaseException e) {
			// ダイアログ表示
			showErrorDialog(bundle);
		}
	}

	private void onCloseClicked(DialogInterface dialog, int which){
		dismiss();
	}

	/**
	 * Bound to the error dialog's button, it opens the result dialog with the same bundle and does
	 * not download again.
	 */
	private void onRetryClicked(Bundle bundle, DialogInterface dialog, int which){
		showResultDialog(bundle);
	}

	private void mergeEventData(Spot spot, java.util.ArrayList<Event> events) {
		if(spot == null || events == null || spot.getEvents() == null){
			return;
		}

		// Indexes the reply's events by id, and with duplicate ids the later entry wins. For reply
		// events 3 and 5 and spot events 5 and 7, event 5 takes the reply's type, present and pin
		// URIs, and event 7 is only logged.
		HashMap<Integer, Event> map = new HashMap<>();
		for(Event event : events){
			map.put(event.getId(), event);
		}

		for(Event event : spot.getEvents()){
			Event e = map.get(event.getId());
			if(e != null) {
				event.setType(e.getType());
				event.setHasPresent(e.getHasPresent());
				event.setPresent(e.getPresent());
				event.setSpotPinSmallUri(e.getSpotPinSmallUri());
				event.setSpotPinUri(e.getSpotPinUri());
				event.setCheckinPinSmallUri(e.getCheckinPinSmallUri());
				event.setCheckinPinUri(e.getCheckinPinUri());
			} else {
				Logger.error("SerialCodeActivity", "data.events do not have sufficient event entities. Event.id = " + event.getId());
			}
		}
	}

	@SneakyThrows
	private void handleInformation(JSONObject response) {
		JSONObject data = response.getJSONObject("data");

		InfoSummary info = new InfoSummary();
		info.parseJson(data);

		// Nothing is shown when the parsed information is null.
		if(info.getInformation() != null) {
			showDialog(QrInformationDialogFragment.class, QrInformationDialogFragment.createArguments(info), "");
		}
	}

	@SneakyThrows
	private void handleExternalWeb(JSONObject response) {
		JSONObject data = response.getJSONObject("data");

		InfoDetail info = new InfoDetail();
		info.parseJson(data);

		if(info.getInformation() != null) {
			// The information text is used as a URL and handed to whichever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(info.getInformation());
			if(uri != null){
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		}
	}

	@SneakyThrows
	private void handleInternalWeb(JSONObject response) {
		JSONObject data = response.getJSONObject("data");

		InfoSummary info = new InfoSummary();
		info.parseJson(data);

		String url = info.getInformation();
		if(url != null) {
			Intent i = WebViewActivity.createIntent(this, url);
			// This request also returns through onActivityResult, which passes OK or cancel on to
			// this activity's caller and finishes.
			startActivityForResult(i, 43782);
		}
	}

	protected void submitSerialCode(int id, @NonNull String code, @NonNull String action){
		try {
			// Stored before sending so that the listener can dispatch the reply by this action.
			pendingAction = action;

			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("serial_code", code);

			// Posts a body with id and serial_code fields to the serialcode endpoint; if building
			// the JSON fails, an illegal-parameter toast is shown and nothing is sent.
			loaderHelper.sendJson("serialcode", json, true);

		} catch (JSONException e) {
			Logger.error("SerialCodeActivity", "Bind Json exception: " + e.toString());
			ToastUtils.showShortToast(this, R.string.toast_urlscheme_illegal_parameter);
		}
	}

	protected void showResultDialog(@Nullable Bundle bundle){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Without a FragmentManager no dialog appears and the activity stays open.
		if(fragmentManager == null){
			return;
		}
		DialogLauncher.getInstance().show(fragmentManager, UrlSchemeCodeResponseDialogFragment.class, bundle, "");
	}

	protected void showErrorDialog(@Nullable Bundle bundle){
		// The dialog's single close button reopens the result dialog through onRetryClicked, so
		// the reply's outcome is still shown after a failed download.
		showConfirmDialog(
			R.string.dialog_network_error_title,
			R.string.message_ar_save_error,
			R.string.button_common_close,
			(dialog, which) -> onRetryClicked(bundle, dialog, which));
	}

	@Override
	public void dismiss() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// No method here starts request 43522; when it returns, the activity finishes without
		// setting a result.
		if(requestCode == 43522){
			dismiss();
		} else if(requestCode == 43780){
			setResult((resultCode == RESULT_OK) ? RESULT_OK : RESULT_CANCELED);
			dismiss();
		} else if(requestCode == 43782){
			setResult((resultCode == RESULT_OK) ? RESULT_OK : RESULT_CANCELED);
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any submission can be made; the close button of the
		// ActivityLoaderHelper's dialog finishes the activity through dismiss.
		loaderHelper.setListener(responseListener);
		loaderHelper.setCallback( new ActivityLoaderHelper(this, "SerialCodeActivity", (dialog, which) -> onCloseClicked(dialog, which)));
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled first, while the activity their callbacks refer to still
		// exists.
		loaderHelper.cancelAll();

		super.onDestroy();
	}
}
