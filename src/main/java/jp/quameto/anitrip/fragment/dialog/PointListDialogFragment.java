/*
 * Shows one user's point totals for a single calendar month in a dialog, with buttons to step back
 * and forward by month. The shared calendar field holds the displayed month. Each month change
 * clamps it, redraws the header and requests that month from the API. The reply arrives in
 * pointCallback, which fills the adapter with a leading total row. onCreateDialog must run first,
 * because it binds the views, reads the user id, registers the callback and creates the adapter
 * that the callback fills.
 */
package jp.quameto.anitrip.fragment.dialog;

import factory.LoaderFactory;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;

import app.util3.WindowSizeHelper;

import java.util.ArrayList;
import java.util.Calendar;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.adapter.PointListDialogAdapter;

import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.model.MeguriPoint;
import app.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateUtils;

public class PointListDialogFragment extends DialogFragment {

    @BindView(R.id.prevMonthLinerLayout)
    LinearLayout mPrevMonthLinerLayout;
    @BindView(R.id.currentMonthTextView)
    TextView mCurrentMonthTextView;
    @BindView(R.id.nextMonthLinerLayout)
    LinearLayout mNextMonthLinerLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.noPointTextView)
    TextView mNoPointTextView;

    /**
     * Set in onCreateDialog; onDestroyView uses it to null the bound views, and the network
     * callbacks check for that null.
     */
    Unbinder unbinder;
    private PointListDialogAdapter adapter;

    private int userId;

    /**
     * Month being shown; the month buttons, the range clamp and requestPoints all change it in
     * place.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * One client per dialog; onCreateDialog sets its listener to pointCallback before the first
     * request goes out.
     */
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();

    private final LoaderHelper.LoaderCallback pointCallback = new LoaderHelper.LoaderCallback()
    {
        @Override
        public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception exception)
        {
            // Unbinding nulls the bound views, so a reply that arrives after the view is gone is
            // dropped here.
            if (mRecyclerView == null) return;
            // 失敗した場合はリストを消す
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            setPointListVisible(false);
        }

        @Override
        public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject data)
        {
            if (mRecyclerView == null) return;
            try {
                // Expects a body shaped as {"data": {"usermeguripoint": [...]}}; a missing key
                // raises JSONException.
                JSONObject resultData = data.getJSONObject("data");

                JSONArray items = resultData.getJSONArray("usermeguripoint");
                ArrayList<MeguriPoint> result = MeguriPoint.parseList(items);

                // For an empty month only the visibility changes; the adapter keeps its old rows,
                // but the list is hidden behind the no-point text.
                if (result == null || result.isEmpty())
                {
                    setPointListVisible(false);
                    return;
                }

                setPointListVisible(true);
                // The total row is inserted before the adapter is refilled, so it is always row 0.
                ArrayList<MeguriPoint> dataList = addTotalItem(result);

                adapter.clearItems();
                adapter.addItems(dataList);
                adapter.notifyDataSetChanged();
            }
            catch (JSONException e) {
                // The helper never returns; writing throw lets the compiler treat this branch as
                // ending here.
                throw sneakyThrow(e);
            }
        }
    };

    // 検査例外を宣言せずにそのまま呼び出し元へ投げる
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the checked exception leaves unchanged while
        // callers need no throws clause.
        throw (T) thrown;
    }

    /**
     * Sums every item's points and inserts a row named by the total_text string at index 0,
     * changing and returning the same list; for items worth 30 and 50 the list grows from two rows
     * to three, with 80 first.
     */
    private ArrayList<MeguriPoint> addTotalItem(ArrayList<MeguriPoint> result)
    {
        long totalPoint = 0;

        // ポイントを合計する
        for (MeguriPoint e : result) {
            totalPoint += e.getMeguriPoint();
        }

        // 先頭に合計の項目を付与
        Place place = new Place();
        place.setName(getString(R.string.total_text));

        MeguriPoint item = new MeguriPoint();
        item.setMeguriPoint(totalPoint);
        item.setPlace(place);

        result.add(0, item);
        return result;
    }

    /**
     * The "user_id" key must match the one read in onCreateDialog, where a missing value becomes
     * 0.
     */
    public static @NonNull
    Bundle createArguments(int userId)
    {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);

        return args;
    }

    private void updateMonthHeader()
    {
        String monthText = DateUtils.formatDate(calendar, "yyyy年M月");
        mCurrentMonthTextView.setText(monthText);

        // 次の月へのボタンを表示
        final Calendar now = Calendar.getInstance();
        // Visibility follows DateUtils.isBeforeMonth for the displayed month against now;
        // INVISIBLE rather than GONE keeps the header from shifting.
        boolean nextButtonVisible = DateUtils.isBeforeMonth(calendar, now);

        mNextMonthLinerLayout.setVisibility(nextButtonVisible ? View.VISIBLE : View.INVISIBLE);

        // 前の月へのボタンを表示
        mPrevMonthLinerLayout.setVisibility(
                DateUtils.isWithinRange(getContext(), calendar) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * ポイント一覧を取得する
     */
    private void requestPoints()
    {
        // The move to day 1 stays in the shared calendar, so the date parameter is always the
        // first of the displayed month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String dateParam = DateUtils.formatDate(calendar, "yyyy-MM-dd");

        // The reply arrives later in pointCallback; nothing here waits for it.
        String params = "date=" + dateParam + "&User_id=" + this.userId + "&interval=month";

        apiClient.get("usertitlemeguripoint", params);
    }

    /**
     * ポイント履歴一覧の表示・非表示を切り替え
     * @param visible true=表示 false=非表示
     */
    private void setPointListVisible(boolean visible)
    {
        // Exactly one of the list and the no-point text is visible at a time.
        mRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mNoPointTextView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.fragment_dialog_point_list);

        WindowSizeHelper.setDialogWidth(dialog, getActivity(),
                R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

        // Views are bound to the dialog rather than a fragment view, so every view field is null
        // before this line.
        unbinder = ButterKnife.bind(this, dialog);

        this.userId = getArguments().getInt("user_id", 0);

        this.apiClient.setListener(pointCallback);

        // Clamps the starting month before the header is drawn and the first request is sent.
        DateUtils.clampToRange(getContext(), calendar, Calendar.getInstance());
        this.updateMonthHeader();

        {
            final DividerItemDecoration decoration =
                    new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setHasFixedSize(true);

            // The adapter exists before requestPoints runs, so the callback always finds it.
            this.adapter = new PointListDialogAdapter(getContext());
            mRecyclerView.setAdapter(adapter);
        }

        this.requestPoints();

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.prevMonthLinerLayout, R.id.nextMonthLinerLayout})
    public void onViewClicked(View view) {
        // Any other id leaves the month as it is but still reloads it.
        switch (view.getId()) {
            case R.id.prevMonthLinerLayout:
                calendar.add(Calendar.MONTH, -1);
                break;
            case R.id.nextMonthLinerLayout:
                calendar.add(Calendar.MONTH, 1);
                break;
        }

        // Clamping right after the step brings a click past the allowed range back inside it
        // before the header and request read the month.
        DateUtils.clampToRange(getContext(), calendar, Calendar.getInstance());
        this.updateMonthHeader();
        this.requestPoints();
    }

    @OnClick(R.id.cancelButton)
    public void onViewClicked() {
        dismiss();
    }
}
