/*
 * Shows a list of agreement texts one at a time. Each text needs its checkbox ticked before
 * confirming. A ticked confirm marks the current item checked and read and sends a "readnews" JSON
 * request. Only a response with result 1 moves on: to the next item, or after the last one it
 * dismisses the dialog and notifies the listener that all were accepted. Cancel, or confirm
 * without the tick, only shows an alert. Tapping the license link opens a web view, reports the
 * current index as the page, and dismisses. currentIndex is shared by the response callback, the
 * link handler and the accept path.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;

import app.model.NewsItem;

import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.util.Logger;
import app.util3.WindowSizeHelper;

import factory.LoaderFactory;

import app.alert.AlertDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EulaDialogFragment extends ListenerDialogFragment {

	/**
	 * Obtained in the constructor; its listener is set in onCreateDialog, before any button can
	 * send a request, so server replies reach responseListener.
	 */
	private final LoaderHelper requestSender;

	private TextView eulaText;
	private TextView eulaUriText;
	private CheckBox agreeCheckBox;

	/**
	 * Position in eulaSets of the item on screen; it advances only after the server confirms, and
	 * it is the page number passed to notifyPageChanged.
	 */
	private int currentIndex = 0;
	/**
	 * Filled from the "eula_sets" argument in onCreateDialog and null until then.
	 */
	private ArrayList<NewsItem> eulaSets;

	public EulaDialogFragment() {
		requestSender = LoaderFactory.getFactory().getDefaultLoaderHelper();
	}



	/**
	 * Confirm does not advance the dialog itself; with the box ticked it only starts the request,
	 * and moving on waits for responseListener.
	 */
	private final View.OnClickListener agreeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (agreeCheckBox.isChecked()) {
				acceptCurrent();
			} else {
				showErrorDialog(true);
			}

		}
	};

	/**
	 * true selects the "needs checked" message for an unticked box, false the general error used
	 * by cancel; the alert dismisses only itself, so the agreement dialog stays open.
	 */
	private void showErrorDialog(boolean isCheckedError) {
		new AlertDialog2.AlertDialogBuilder(getActivity())
				.setTitle(R.string.tab_top_eula_license_error_title)
				.setMessage(isCheckedError
						? R.string.tab_top_eula_license_needs_checked_text
						: R.string.tab_top_eula_license_error_text)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					dialog.dismiss();
				})
				.create().show();
	}

	private final View.OnClickListener cancelClickListener = (view) -> onCancelClicked(view);

	/**
	 * Cancel never dismisses, so the dialog can only be left by accepting every item or by
	 * following the link.
	 */
	private void onCancelClicked(View view) {
		showErrorDialog(false);
	}

	@NonNull
	public static Bundle createArguments(@NonNull ArrayList<NewsItem> items) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("eula_sets", items);
		return bundle;
	}

	private final LoaderHelper.LoaderCallback responseListener = new LoaderHelper.LoaderCallback() {
		@Override
		public void onSuccess(@NonNull NetworkLoader sender, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
			// optInt gives 0 when "result" is missing, so such replies are ignored like any value
			// other than 1.
			int result = response.optInt("result");

			if (result == 1) {

				// With 3 items, index 2 is last and finishes the flow; indices 0 and 1 go to
				// showNextEula.
				if (currentIndex == eulaSets.size() - 1) {

					// The dismiss is skipped when the activity is gone or its fragment manager is
					// destroyed, but the listener is still notified, and notifyAllAccepted throws
					// if no listener is found.
					if (getActivity() != null
							&& !getActivity().getSupportFragmentManager().isDestroyed()) {
						dismissAllowingStateLoss();
					}
					notifyAllAccepted(getTargetRequestCode());

				} else {
					showNextEula();
				}

			}
		}

		// A failed request leaves the dialog on the same item, so confirm can be pressed again.
		@Override
		public void onError(@NonNull NetworkLoader sender, @Nullable Request<JSONObject> request, @NonNull Exception exception) {

		}
	};

	/**
	 * Reached only when currentIndex is below the last index, so the incremented index stays in
	 * range.
	 */
	private void showNextEula() {
		currentIndex++;
		showEula(eulaSets.get(currentIndex));
	}

	/**
	 * The page is reported before dismissing, so the listener learns which item the user left
	 * from.
	 */
	private void openUri(String uri) {
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		WebViewActivity.start(activity, uri);
		notifyPageChanged(getTargetRequestCode(), currentIndex);
		if (getActivity() != null
				&& !getActivity().getSupportFragmentManager().isDestroyed()) {
			dismissAllowingStateLoss();
		}
	}

	/**
	 * The item is flagged locally before the server replies; the dialog only moves on once the
	 * reply arrives.
	 */
	private void acceptCurrent() {
		NewsItem item = eulaSets.get(currentIndex);
		Integer newsId = item.getId();
		item.setChecked((byte) 1);
		item.setAlreadyRead((byte) 1);

		sendReadStatus(newsId, 1);
	}

	private void sendReadStatus(Integer newsId, int isChecked) {
		// A null id logs and sends nothing, so the dialog stays on this item.
		if (newsId == null) {
			Logger.error("EulaDialogFragment", "newsId is null.");
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("News_id", newsId);
			object.put("User_id", ButaimeguriApplication.getCurrentUser().getId());
			object.put("checked", isChecked);

			final boolean isEula = true;
			requestSender.sendJson("readnews", object, isEula);

		} catch (JSONException e) {
			Logger.error("EulaDialogFragment", "Bind Json exception: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The checkbox is cleared for every item, so each text needs its own tick.
	 */
	private void showEula(NewsItem item) {
		String uri = item.getNewsUri();

		eulaText.setText(item.getDescription());
		eulaText.setVisibility(View.VISIBLE);
		eulaText.setMovementMethod(ScrollingMovementMethod.getInstance());

		if (uri != null && !uri.isEmpty()) {
			// setUriLink reads the text already in this view, so the layout text must contain the
			// license string to become clickable.
			setUriLink(eulaUriText, uri);
			eulaUriText.setVisibility(View.VISIBLE);
		} else {
			eulaUriText.setVisibility(View.GONE);
			// Clears any click listener left from an earlier item.
			eulaUriText.setOnClickListener(null);
		}

		agreeCheckBox.setChecked(false);
	}

	private void setUriLink(TextView textView, String uri) {
		Context context = getActivity();

		if (textView == null || textView.getText() == null || context == null) {
			return;
		}

		String text = textView.getText().toString();
		Map<String, String> rules = new HashMap<>();
		// The resource string is used as a regex pattern, so regex metacharacters in it change
		// what matches.
		rules.put(context.getString(R.string.tab_top_eula_license), uri);
		SpannableString linkSpan = linkifyText(text, rules);
		textView.setText(linkSpan);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private SpannableString linkifyText(String text, Map<String, String> rules) {
		final SpannableString spannable = new SpannableString(text);
		for (final Map.Entry<String, String> entry : rules.entrySet()) {
			final Pattern pattern = Pattern.compile(entry.getKey());
			final Matcher matcher = pattern.matcher(text);
			// Only the first match is linked; without a match the span is empty at the start
			int start = 0;
			int end = 0;
			if (matcher.find()) {
				start = matcher.start();
				end = matcher.end();
			}
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					String uri = entry.getValue();
					openUri(uri);
				}
			}, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return spannable;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		requestSender.setListener(responseListener);

		Dialog dialog = new Dialog(getActivity(), R.style.EulaDialogTheme);
		// requestFeature has to come before setContentView, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog_common_eula);

		WindowSizeHelper.setDialogWidth(dialog, getActivity(), R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

		eulaText = dialog.findViewById(R.id.eulaTextView);
		eulaUriText = dialog.findViewById(R.id.eulaUriTextView);
		agreeCheckBox = dialog.findViewById(R.id.eulaCheckBox);
		Button confirmButton = dialog.findViewById(R.id.confirmButton);
		Button cancelButton = dialog.findViewById(R.id.cancelButton);

		eulaSets = (ArrayList<NewsItem>) getArguments().getSerializable("eula_sets");
		// A missing or empty list returns a dialog with no text and no button listeners.
		if (eulaSets == null || eulaSets.size() == 0) {
			Logger.error("TutorialDialogFragment", "data set is empty");
			return dialog;
		}

		showEula(eulaSets.get(0));

		confirmButton.setOnClickListener(agreeClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		return dialog;
	}
}
