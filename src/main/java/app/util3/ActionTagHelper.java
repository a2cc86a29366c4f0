/*
 * Helpers for diaries and their tags: choosing a thumbnail, totalling points, ranking tag ids by
 * how often they occur, picking fallback text, showing a points toast and building wrapping rows
 * of tag buttons. Tag ranking counts ids in a HashMap, then re-sorts the ids in a TreeMap whose
 * comparator reads those counts. The tag buttons are built in two passes. populateTagButtons adds
 * the buttons and registers a global layout listener. Once widths are measured, layoutTagButtons
 * gives the buttons RelativeLayout rules that wrap them into rows, removes that listener and
 * requests a new layout.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.Diary;
import app.model.Place;
import app.model.Tag;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.ValueDescendingComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import jp.quameto.anitrip.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * アクション(日記)とタグ関連のユーティリティクラス
 *
 */

public class ActionTagHelper {

    /**
     * Result of pickThumbnail: the image URL to load, which may be null, plus the drawables to
     * show while loading and when there is no image.
     */
    public static class ThumbnailSource {
        private final String imageUrl;
        private final int loadingResId;
        private final int placeholderResId;
        public ThumbnailSource(String imageUrl, int loadingResId, int placeholderResId) {
            this.imageUrl = imageUrl;
            this.loadingResId = loadingResId;
            this.placeholderResId = placeholderResId;
        }
        public int getLoadingResId(){ return this.loadingResId; }
        public int getPlaceholderResId(){ return this.placeholderResId; }
        public String getImageUrl(){ return imageUrl; }
    }

    @NonNull
    public static ActionTagHelper.ThumbnailSource pickThumbnail(@NonNull ArrayList<Diary> diaries){
        String imageUrl = null;
        String spotImageUrl = null;
        int loadingResId;
        int placeholderResId;
        // Walks from the end of the list, so later diaries win. A diary with bit 2 set and a
        // non-empty thumbnail ends the search at once. Otherwise a diary with bit 0x100 set offers
        // its spot image, which is kept once a non-empty one is found. Example: for [A(type 0x100,
        // spot s1), B(type 2, empty thumbnail)], B is checked first and has no 0x100 bit, then A
        // gives s1, so the result is s1 with the spot drawables.
        for( int i = diaries.size()-1 ; i >= 0 ; i-- ) {
            Diary item=diaries.get(i);
            if( (item.getType() & 2) != 0 &&
                    item.getThumbnailUri() != null && !item.getThumbnailUri().isEmpty()){
                imageUrl = item.getThumbnailUri();
                break;
            } else if( (item.getType() & 0x100) != 0 &&
                    (spotImageUrl == null || spotImageUrl.isEmpty())){
                // 最後から探して後ろの日記から選択する。
                // スポットに写真が登録されているものがなければ、スポット画像を使用する。
                spotImageUrl = item.getSpotImageUri();
            }
        }
        // With no thumbnail found, the spot image is used with the spot drawables even when it is
        // null as well, so callers still get the spot placeholder.
        if( imageUrl == null || imageUrl.isEmpty()){
            imageUrl = spotImageUrl;
            loadingResId = R.drawable.loading_spot_large;
            placeholderResId = R.drawable.noimage_spot_large;
        } else {
            loadingResId = R.drawable.loading_action_thumbnail_large;
            placeholderResId = R.drawable.noimage_action_thumbnail_large;
        }
        return new ThumbnailSource(imageUrl, loadingResId, placeholderResId);
    }

    // JSONArrayの各要素のめぐりポイントを合計して返す
    public static int sumMeguriPoints(@Nullable JSONArray diaries) {
        int meguriPoint = 0;

        // Elements that are not JSON objects are skipped, and optInt adds 0 for a missing or
        // unparsable meguri_point.
        if (diaries == null || diaries.length() == 0) {
            return 0;
        }

        for (int i = 0; i < diaries.length(); i++) {
            JSONObject diary = diaries.optJSONObject(i);
            if (diary == null) {
                continue;
            }

            meguriPoint += diary.optInt("meguri_point");
        }

        return meguriPoint;
    }

    /**
     * diariesから頻出順に5個取り出す
     * @param diaries diary情報
     * @return 頻出順に5個取り出した配列
     */
    @NonNull
    public static ArrayList<Tag> collectTopTags(@Nullable ArrayList<Diary> diaries ) {
        ArrayList<Tag> tags = new ArrayList<>();
        HashMap<Integer, Tag> idTag = new HashMap<>();
        HashMap<Integer, Integer> idCount = new HashMap<>();
        ValueDescendingComparator descendingComparator = new ValueDescendingComparator(idCount);

        // A null list gives an empty list, never null.
        if(diaries == null){
            return tags;
        } else {
            //タグ数の集計
            for (Diary diary : diaries) {
                List<Tag> diaryTags=diary.getTags();
                if (diaryTags != null) {
                    // The first Tag object seen for an id is kept to stand for that id; later tags
                    // with the same id only raise its count.
                    for (int i = 0, max = diaryTags.size(); i < max; i++) {
                        Tag tag = diaryTags.get(i);
                        if (idTag.containsKey(tag.getId())) {
                            idCount.put(tag.getId(), idCount.get(tag.getId()) + 1);
                        } else {
                            idTag.put(tag.getId(), tag);
                            idCount.put(tag.getId(), 1);
                        }
                        Logger.verbose("ActionHelper", tag.getName());
                    }
                }
            }
        }

        //タグの頻出数降順ソート
        TreeMap sortedTagnames = new TreeMap(descendingComparator);
        // The TreeMap orders ids by their counts in idCount through the comparator, so idCount
        // must be fully filled before putAll.
        sortedTagnames.putAll(idCount);

        //タグの頻出数降順で取り出し
        // トップ5個に絞って返す
        int i = 5;
        // i starts at 5 and is decremented before the test, so at most five tags are added: the
        // sixth pass makes it -1 and breaks. setSelected(true) changes the Tag object taken from
        // diary.getTags(), not a copy made here.
        for (Integer sortedId : (Set<Integer>) sortedTagnames.keySet()) {
            if (--i < 0) {
                break;
            }
            Tag tag = idTag.get(sortedId);
            tag.setSelected(true);
            tags.add(tag);
        }

        Logger.verbose("ActionHelper", "TagTagIdHashMap:" + idTag);
        Logger.verbose("ActionHelper", "CountTagIdTreeMap:" + sortedTagnames);
        Logger.verbose("ActionHelper", "TagArray:" + tags);
        return tags;
    }

    /**
     * diariesのタイトルタグを集計する
     * @param diaries diary情報
     * @return 頻出数順で最後に取り出したタイトルタグを設定したPlace
     */
    @Nullable
    public static Place buildTagSummary(@Nullable ArrayList<Diary> diaries) {
        HashMap<Integer, String> tagId = new HashMap<>();
        HashMap<Integer, Integer> tagIdCount = new HashMap<>();
        Place place = null;
        ValueDescendingComparator descendingComparator = new ValueDescendingComparator(tagIdCount);

        // Returns null only for a null list. A list with no title tag ids still yields a Place
        // with nothing set.
        if (diaries == null ) {
            return null;
        }
        place = new Place();
        //タグ数の集計
        for (Diary diary : diaries) {
            Integer TitleTagId = diary.getTitleTagId();
            if (TitleTagId != null) {
                if (tagId.containsKey(TitleTagId)) {
                    tagIdCount.put(TitleTagId, tagIdCount.get(TitleTagId) + 1);
                } else {
                    tagId.put(TitleTagId, diary.getTitleName());
                    tagIdCount.put(TitleTagId, 1);
                }
            }
        }

        //タグの頻出数降順ソート
        TreeMap sortedTagnames = new TreeMap(descendingComparator);
        sortedTagnames.putAll(tagIdCount);

        //タグの頻出数降順で取り出し
        for (Integer sortedId : (Set<Integer>) sortedTagnames.keySet()) {
            // Every pass overwrites the name and tag id, so the Place ends with the id the
            // comparator orders last. Example: counts {3: 2, 7: 1} in descending order visit 3
            // then 7, leaving tag 7 and its title name.
            place.setName(tagId.get(sortedId));
            place.setTagId(sortedId);
        }
        return place;
    }

    /**
     * めぐりポイントトーストの表示
     *
     * @param meguriPoint めぐりポイント
     */
    public static void showMeguriToast(@Nullable String meguriPoint, @NonNull Context context, @NonNull Handler handler) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returns without a toast if the inflater service is unavailable.
        if (inflater == null) {
            return;
        }

        Toast toast = new Toast(context);
        View layout;

        // The layout is inflated with no parent because the toast, not a view tree, hosts it. A
        // null meguriPoint just shows empty text.
        layout = inflater.inflate(R.layout.toast_meguri_point_get, null);
        ((TextView) layout.findViewById(R.id.meguriPointText)).setText(meguriPoint);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);

        // Display is handed to ToastUtils with the caller's handler instead of calling show()
        // here.
        ToastUtils.showToastDelayed(handler, toast);
    }

    /**
     * タグボタンをレイアウトの幅に合わせて折り返して配置する
     * @param buttonGroup　タグボタンが配置されるレイアウト
     * @param resources リソース
     * @param onGlobalLayoutListener　一度実行したら削除するonGlobalLayoutListener
     */
    @SuppressLint("NewApi")
    public static void layoutTagButtons(@NonNull RelativeLayout buttonGroup, @NonNull Resources resources,
                                        @Nullable ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {

        Logger.info("ActionHelper", "onGlobalLayout");
        RelativeLayout.LayoutParams innerLayoutParams;

        View topView;
        int viewCount = buttonGroup.getChildCount();

        // With no children it returns before removing the listener, so it runs again on the next
        // layout.
        if (viewCount == 0) {
            return;
        }

        int maxRight = buttonGroup.getWidth();

        DisplayMetrics metrics = resources.getDisplayMetrics();
        int margin = ScreenUtils.dpToPx(10, metrics);

        // 行の先頭のビュー
        topView = buttonGroup.getChildAt(0);
        // currentRight is the running width of the current row, starting with the row's first
        // view; each view counts as its width plus the 10dp margin.
        int currentRight = topView.getWidth() + margin;

        for (int i = 1; i < viewCount; i++) {
            View currentView = buttonGroup.getChildAt(i);
            int viewWidth = currentView.getWidth() + margin;

            innerLayoutParams = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
            currentRight += viewWidth;
            // A view stays on the row only while the total is strictly below the group width.
            // Example: group width 300, view widths 100, 120 and 90, margin 10. The totals run
            // 110, then 240, which stays on the row, then 340, which moves the third view below
            // child 0 and restarts the count at 100.
            if (maxRight > currentRight) {
                // 直前のボタン(ID = i)の右に並べる
                innerLayoutParams.addRule(RelativeLayout.ALIGN_TOP, i);
                innerLayoutParams.addRule(RelativeLayout.RIGHT_OF, i);
            } else {
                // 右端に到達したので、残りは次の行に流す。
                innerLayoutParams.addRule(RelativeLayout.BELOW, topView.getId());
                topView = buttonGroup.getChildAt(i);
                currentRight = topView.getWidth() + margin;
            }
        }

        ViewTreeObserver obs = buttonGroup.getViewTreeObserver();

        // Removing the listener passed in stops this method from running on every later layout
        // pass, which the requestLayout below would otherwise set off again.
        obs.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        // re-render
        buttonGroup.requestLayout();
    }

    @Nullable
    public static String firstNonEmptyText(@NonNull Diary diary) {
        // Falls back from comment to spot name to local date, skipping null and empty values, and
        // returns null when all three are missing.
        String text;
        text = diary.getComment();
        if (text != null && !text.isEmpty()) {
            // コメントがあればそれを表示
            return text;
        }
        text = diary.getSpotName();
        if (text != null && !text.isEmpty()) {
            // スポット名があればそれを表示
            return text;
        }
        // 日付を表示
        text = diary.getLocalDate();
        if (text != null && !text.isEmpty()) {
            return text;
        }

        return null;
    }

    /**
     * タグボタンの生成
     *
     * @param buttonGroup               タグボタンが配置されるレイアウト
     * @param tagArray                  タグ配列
     * @param layoutInflater            レイアウトインフレータ
     * @param res                       リソース
     * @param onCheckedChangeListener   タグボタンの選択イベントリスナ
     * @param onAddTagButtonClickListener 新規タグの追加ボタンイベントリスナ
     */
    public static void populateTagButtons(@Nullable RelativeLayout buttonGroup, @Nullable List<Tag> tagArray,
                                          @Nullable LayoutInflater layoutInflater, @NonNull Resources res,
                                          @Nullable CompoundButton.OnCheckedChangeListener onCheckedChangeListener,
                                          @Nullable View.OnClickListener onAddTagButtonClickListener) {
        // Needs both the group and an inflater; with either one null, nothing is changed.
        if (buttonGroup == null || layoutInflater == null) {
            return;
        }
        DisplayMetrics metrics = res.getDisplayMetrics();
        int buttonHeight = ScreenUtils.dpToPx(24, metrics);
        int margin = ScreenUtils.dpToPx(10, metrics);
        int widthType = RelativeLayout.LayoutParams.WRAP_CONTENT;

        // Existing children are cleared, so repeated calls rebuild the set instead of appending to
        // it.
        buttonGroup.removeAllViews();
        RelativeLayout.LayoutParams innerLayoutParams;

        // タグボタンの生成
        if (tagArray != null) {
            for (int i = 0, size = tagArray.size(); i < size; i++) {
                // Each tag button gets its own params with a fixed 24dp height and 10dp right and
                // bottom margins. layoutTagButtons counts the same 10dp when it sums row widths.
                innerLayoutParams = new RelativeLayout.LayoutParams(widthType, buttonHeight);
                innerLayoutParams.setMargins(0, 0, margin, margin);

                Tag tag = tagArray.get(i);
                String tagName = tag.getName();
                ToggleButton tagButton = (ToggleButton) layoutInflater.inflate(
                        R.layout.togglebutton_tag, buttonGroup, false);

                tagButton.setText(tagName);
                // The on and off texts are the same name, so toggling changes only the checked
                // state, not the label.
                tagButton.setTextOn(tagName);
                tagButton.setTextOff(tagName);
                tagButton.setChecked(tag.isSelected());
                // The id i + 1 is what layoutTagButtons uses for RIGHT_OF and ALIGN_TOP. The view
                // tag i is the tag's index in tagArray, available to the checked-change listener.
                tagButton.setId(i + 1);
                tagButton.setTag(i);
                tagButton.setOnCheckedChangeListener(onCheckedChangeListener);

                buttonGroup.addView(tagButton, innerLayoutParams);
            }
        }

        // 新規タグボタンの生成
        Button addTagButton = (Button) layoutInflater.inflate(R.layout.button_tag_add,
                buttonGroup, false);

        // The add button keeps the size from its own layout file, copied from the params it got
        // when inflated against the group. It is always added last, so it ends the final row.
        innerLayoutParams = new RelativeLayout.LayoutParams(addTagButton.getLayoutParams());
        innerLayoutParams.setMargins(0, 0, margin, margin);

        addTagButton.setOnClickListener(onAddTagButtonClickListener);

        buttonGroup.addView(addTagButton, innerLayoutParams);

        ViewTreeObserver obs = buttonGroup.getViewTreeObserver();
        // The anonymous listener passes itself as this, so layoutTagButtons can remove exactly
        // this registration after the first measured layout.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ActionTagHelper.layoutTagButtons(buttonGroup, res, this);
            }
        };
        obs.addOnGlobalLayoutListener(layoutListener);
    }
}
