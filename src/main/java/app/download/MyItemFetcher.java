package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.Future;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.backend.DatabaseException;

import app.model.ArDetail;
import app.model.ArDetailMerger;
import app.model.Badge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyItemFetcher extends PagedJsonFetcher<ShopItemsFragment> {

	private final static String itemsUrl = ButaimeguriApplication.getApiUrl() + "myitem";
	private final DownloadStore store;

	public MyItemFetcher(DownloadStore store) {
		this.store = store;
	}

	@Override
	protected void onPageLoaded(int offset, @Nullable JSONArray data)
			throws JSONException, DatabaseException {

		if (data == null) {
			return;
		}

		ArrayList<ArDetail> list = new ArrayList<>();

		// An item without an id aborts the whole page with JSONException. Nothing from that page
		// is stored, because insertion happens after the loop.
		for (int i = 0; i < data.length(); i++) {

			// JSON -> Object 変換
			Badge model = new Badge();
			model.readJson(data.getJSONObject(i));

			Integer badgeId = model.getId();
			if (badgeId == null) {
				throw new JSONException("'id' field is required.");
			}

			// もしすでに存在する場合は、マージする
			ArDetail old = store.getItem(badgeId);
			if (old == null)
				list.add(new ArDetail(model));
			else
				list.add(ArDetailMerger.merge(old, model));
		}

		store.insertItems(list.toArray(new ArDetail[list.size()]));
	}

	@NonNull
	@Override
	public Future<DownloadProgress[]> load(@NonNull ShopItemsFragment key, long stableId) {
		// Pages of 200 items, starting at offset 0.
		return startFetch(key, stableId, 0, 200);
	}

	@NonNull
	@Override
	protected String buildUrl(@NonNull ShopItemsFragment key, long stableId, int offset, int limit) {
		// For example, offset 200, limit 200 and stableId -1 give
		// "...myitem?type=3&offset=200&limit=200". since is appended only when stableId > 0.
		return itemsUrl + '?'
				+ "type=" + 3
				+ "&offset=" + offset
				+ "&limit=" + limit
				+ (stableId > 0 ? "&since=" + stableId : "");
	}

	@Nullable
	@Override
	protected JSONObject buildBody(@NonNull ShopItemsFragment key, long stableId, int offset, int limit) {
		return null;
	}
}
