/*
 * Steps through a list of news items one at a time in a custom dialog. Each OK tap posts a read
 * status for the item shown. On result 1 the shared response listener moves to the next item, or
 * on the last item closes the dialog and calls notifyAllAccepted with the target request code.
 * requestPending links the two: it blocks new taps from the moment a request is sent until a
 * response or an error comes back.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;

import app.model.NewsItem;

import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.util.Logger;
import app.util3.WindowSizeHelper;

import factory.LoaderFactory;

import java.util.ArrayList;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows each item of information_sets in turn, its title and text; OK passes an item only after
 * the server answers its read status with result 1.
 */
public class InformationDialogFragment extends ListenerDialogFragment {

	/**
	 * Created in the constructor and given its listener in onCreateDialog, so the listener is in
	 * place before any tap can send.
	 */
	private final LoaderHelper requestSender;

	private TextView informationTitleText;
	private TextView informationText;

	private int currentIndex = 0;
	private boolean requestPending = false;
	private ArrayList<NewsItem> informationSets;

	public InformationDialogFragment() {
		requestSender = LoaderFactory.getFactory().getDefaultLoaderHelper();
	}

	/**
	 * Reads currentIndex at tap time, so it posts the item that is on screen.
	 */
	private final View.OnClickListener confirmClickListener = (view) -> sendReadStatus(informationSets.get(currentIndex).getId());

	@NonNull
	public static Bundle createArguments(@NonNull ArrayList<NewsItem> items) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("information_sets", items);
		return bundle;
	}

	private final LoaderHelper.LoaderCallback responseListener = new LoaderHelper.LoaderCallback() {
		@Override
		public void onSuccess(@NonNull NetworkLoader sender, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
			requestPending = false;
			// Any other result, or a missing one (optInt gives 0), keeps the same item on screen,
			// and the next tap sends again.
			if (response.optInt("result") != 1) {
				return;
			}
			// For three items, a success at index 2 closes the dialog, while at 0 or 1 the next
			// item is shown.
			if (currentIndex == informationSets.size() - 1) {
				// Dismissing is skipped once the fragment manager is destroyed, but
				// notifyAllAccepted still runs.
				if (getActivity() != null
						&& !getActivity().getSupportFragmentManager().isDestroyed()) {
					dismissAllowingStateLoss();
				}
				notifyAllAccepted(getTargetRequestCode());
			} else {
				currentIndex++;
				showInformation(informationSets.get(currentIndex));
			}
		}

		@Override
		public void onError(@NonNull NetworkLoader sender, @Nullable Request<JSONObject> request, @NonNull Exception exception) {
			// Only the flag is reset, so the same item stays up and a tap can send again.
			requestPending = false;

		}
	};

	private void sendReadStatus(Integer newsId) {
		if (requestPending) {
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("News_id", newsId);
			object.put("User_id", ButaimeguriApplication.getCurrentUser().getId());
			object.put("checked", 1);
			// Set just before sending, so a second tap while waiting returns early.
			requestPending = true;
			requestSender.sendJson("readnews", object, true);
		} catch (JSONException e) {
			requestPending = false;
			Logger.error("InformationDialogFragment", "Bind Json exception: " + e.toString());
		}
	}

	private void showInformation(NewsItem item) {
		informationTitleText.setText(item.getTitle());
		informationText.setText(item.getDescription());
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		requestSender.setListener(responseListener);

		Dialog dialog = new Dialog(getActivity(), R.style.InformationDialogTheme);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog_common_information);

		WindowSizeHelper.setDialogWidth(dialog, getActivity(), R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

		informationTitleText = dialog.findViewById(R.id.informationTitleTextView);
		informationText = dialog.findViewById(R.id.informationTextView);
		Button confirmButton = dialog.findViewById(R.id.confirmButton);

		informationSets = (ArrayList<NewsItem>) getArguments().getSerializable("information_sets");
		showInformation(informationSets.get(0));

		confirmButton.setOnClickListener(confirmClickListener);
		return dialog;
	}
}
