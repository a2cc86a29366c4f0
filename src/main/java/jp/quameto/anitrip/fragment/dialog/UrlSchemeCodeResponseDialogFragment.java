/*
 * Shows a full-screen list of Badge items passed in the arguments, which bundleFromJson builds
 * from a JSON reply. The list sits below a fixed header row and over a background that fades in.
 * Tapping a row passes the badge to ItemListBuilder. The close button and the back key both
 * dismiss the dialog and then notify the hosting activity through the DialogCallback taken in
 * onAttach. The screen is kept on from onCreateDialog until onDestroy, and the view bindings are
 * undone in onDestroyView.
 */
package jp.quameto.anitrip.fragment.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.ui.DialogCallback;

import app.util3.ItemListBuilder;
import app.util3.WindowSizeHelper;

import java.util.ArrayList;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.adapter.PresentListAdapter;

import app.model.Badge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ScreenUtils;

public class UrlSchemeCodeResponseDialogFragment extends DialogFragment
{

    private Unbinder unbinder;

    @BindView(R.id.presentDialogLinearLayout)
    LinearLayout mLinearLayout;

    @BindView(R.id.serialcodeListView)
    ListView mListView;

    @BindView(R.id.presentCodeBackgroundImage)
    ImageView mBackGroundImageView;

    /**
     * Created in onCreateDialog; the click listener reads badges from it.
     */
    private PresentListAdapter adapter = null;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
        {
            // ListView positions count header rows, so with the one header added here position 0
            // is the header, which gives -1 and is ignored, and position 1 maps to item 0.
            final int count = mListView.getHeaderViewsCount();
            final int itemPosition = position - count;
            if (itemPosition < 0)
            {
                return;
            }

            Badge item = (Badge) adapter.getItem(itemPosition);

            FragmentActivity activity = getActivity();
            ItemListBuilder.handleItemAction(item, itemPosition, mListView, activity);
        }
    };

    /** イベントで呼び出してもらうコールバック関数 */
    private DialogCallback callback;

    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Acts only on release and consumes it. The dialog's own back handling then does not also
        // cancel it, and dismiss runs once.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            dismiss();
            callback.dismiss();
            return true;
        }

        // Other keys and key-down events fall through to the dialog's default handling.
        return false;
    }

    /**
     * Each of "items" and "insertedItems" is optional, and a missing array leaves its key out of
     * the bundle. Both lists are filtered through ItemListBuilder before being stored as
     * serializable ArrayLists.
     */
    public static Bundle bundleFromJson(JSONObject parent)
    {
        try {
            Bundle args = new Bundle();

            // itemsの取得
            if (parent.has("items"))
            {
                JSONArray items = parent.getJSONArray("items");
                ArrayList<Badge> dataList = Badge.listFromJson(items);
                dataList = ItemListBuilder.filterDisplayableItems(dataList);

                args.putSerializable("items", dataList);
            }

            // insertedItemsの取得
            if (parent.has("insertedItems"))
            {
                JSONArray insertedItems = parent.getJSONArray("insertedItems");
                ArrayList<Badge> dataList = Badge.listFromJson(insertedItems);
                dataList = ItemListBuilder.filterDisplayableItems(dataList);
                args.putSerializable("insertedItems", dataList);
            }

            return args;
        }
        catch (JSONException e) {
            // Rethrows the JSONException unchanged, without a throws clause on this public method.
            throw sneakyThrow(e);
        }
    }

    @OnClick(R.id.closeButton)
    void closeButtonClick()
    {
        // Same order as the back key: close first, then tell the activity.
        dismiss();
        callback.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists; touches outside the panel do not close it, so the close
        // button and the back key are the only exits.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof DialogCallback)
        {
            // Stays null when the host activity does not implement DialogCallback.
            callback = (DialogCallback) activity;
        }
    }

    // ダイアログ生成時に呼ばれる
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_serialcode_response_viewer);

        unbinder = ButterKnife.bind(this, dialog);

        // 横幅いっぱいのレイアウトを指定
        Window window = dialog.getWindow();
        // Color 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Set after setContentView so the window fills the whole screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ScreenUtils.keepScreenOn(dialog);

        // アニメーションを付ける
        ObjectAnimator animation = ObjectAnimator.ofFloat(mBackGroundImageView, "alpha", 0f, 1f);
        // Fades the background from invisible to opaque over 1000 ms.
        animation.setDuration(1000);
        animation.start();

        // 幅と縦の間隔を指定
        WindowSizeHelper.setViewWidth(mLinearLayout, getActivity(),
                R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

        // Keeps the horizontal margins set by setViewWidth and replaces only the top and bottom
        // margins with the shared dimension.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLinearLayout.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(R.dimen.common_dialog_top_and_bottom_margin);
        params.setMargins(params.leftMargin, margin, params.rightMargin, margin);

        // ヘッダーの設定
        LinearLayout header = (LinearLayout) dialog.getLayoutInflater().inflate(R.layout.listheader_serialcode_response, null);

        // リストの生成
        @SuppressWarnings("unchecked")
        ArrayList<Badge> dataList = (ArrayList<Badge>) getArguments().getSerializable("items");

        adapter = new PresentListAdapter(getActivity(), 0);

        // Without "items" the list starts empty and shows only the header.
        if (dataList != null)
        {
            adapter.addAll(dataList);
        }

        // 最初に一度ヘッダーを追加する.
        mListView.addHeaderView(header);

        // The header was added before this call, which older Android versions require for ListView
        // headers.
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);

        // Sends every key event through onBackKey.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            return onBackKey(dialogInterface, keyCode, event);
        });

        return dialog;
    }

    @Override
    public void onDestroy()
    {
        // Undoes the keepScreenOn made in onCreateDialog.
        ScreenUtils.releaseScreenOn(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Views are unbound before the base teardown, and the bound fields are null after this
        // call.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    // 検査例外を宣言せずにそのまま呼び出し元へ投げる
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
