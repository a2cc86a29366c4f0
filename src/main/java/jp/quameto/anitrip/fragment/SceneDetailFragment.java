/*
 * Shows one spot's detail screen as a three-column grid, lets the user check in either directly or
 * after taking a photo in the camera screen, and pages in the spot's shared actions as the user
 * scrolls. onCreateView reads the arguments, decides canCheckIn from the launch mode and GPS
 * proximity, and builds the adapter. It then either checks in at once or binds the spot, shows a
 * one-time tutorial and starts loading shared actions. Photo check-in downloads up to four images,
 * each in its own AsyncTask, and loadedFlags records which are ready; when all are, the camera
 * activity starts, and the action id it returns drives a second check-in call. A successful
 * check-in turns the response into pendingResults, downloads the type-3 badges, then shows the
 * groups one dialog at a time until the last one closes the activity with the spot as its result.
 */
package jp.quameto.anitrip.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SceneDetailAdapter;
import adapter.ViewerTarget;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;

import app.util.DateUtils;
import app.util.LanguageGroup;
import app.util.Logger;

import app.model.Badge;
import app.model.Diary;
import app.model.Event;
import app.model.Spot;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.DiaryViewerActivity;
import jp.quameto.anitrip.activity.QrCodeReaderActivity;
import jp.quameto.anitrip.activity.SceneDetailActivity;
import jp.quameto.anitrip.activity.SeichiNowCameraActivity;
import jp.quameto.anitrip.activity.SeichiNowViewerActivity;
import jp.quameto.anitrip.activity.WebViewActivity;
import jp.quameto.anitrip.backend.DatabaseException;
import jp.quameto.anitrip.widget.EndlessScrollListener;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ActivityResultReceiver;
import app.dialog.CheckinSuccessDialog;

import app.dialog2.ProgressDialogFragment;
import app.dialog2.TutorialDialog;

import app.util3.ActionTagHelper;
import app.util3.CheckinUtils;
import app.util3.FutureWaitTask;
import app.util3.ItemListBuilder;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.download.LoadResult;

import app.user.AnalyticsEvents;
import app.user.UserInfoManager;

import factory.LoaderFactory;

import app.alert.AlertDialog2;

/**
 * The fragment is itself the LoaderCallback for shared-action pages (onSuccess/onError below). It
 * also receives CheckinSuccessDialog results through onDialogResult and handles the back key for
 * SceneDetailActivity.
 */
public class SceneDetailFragment extends DownloadBaseFragment implements ActivityResultReceiver, SceneDetailActivity.BackHandler, LoaderHelper.LoaderCallback
{
    /**
     * These two listeners have no initializer, so they are assigned here; construction finishes
     * before onCreateView, which means setupRecyclerView always hands non-null listeners to the
     * adapter.
     */
    public SceneDetailFragment() {
        qrClickListener = v -> openQrReader(v);
        webClickListener = v-> openWebView(v);
    }

    /**
     * Set by ButterKnife.bind in onCreateView and released by unbinder in onDestroyView, so it is
     * only usable between those two calls.
     */
    @BindView(R.id.sceneDetailRecycleView) RecyclerView mRecyclerView;

    // AR画像のパス文字列
    private String arImagePath;
    /**
     * Like arImagePath, these hold the cache-file paths recorded by prepareImagePath and are
     * passed to the camera screen; a path that was never set stays null, and startSeichiNowCamera
     * then leaves that extra out.
     */
    private String scenePath;
    private String logoSquarePath;
    private String logoLandscapePath;
    // エリアデータ
    private Spot spot = null;
    // 現在地の緯度経度
    private Double latitude = null;
    /**
     * Both coordinates are null unless the arguments carried both of them; the GPS check-in branch
     * in onCreateView depends on that.
     */
    private Double longitude = null;
    // URLスキームでのアクテビティ生成かどうかのフラグ
    private Boolean launchedByUrl = false;
    // チェックイン状態
    private boolean hasCheckedIn = false;
    // チェックイン可否
    private boolean canCheckIn = false;

    // 各画像の読み込みフラグ
    private boolean[] loadedFlags;
    // 画像読み込みタスク配列
    private ArrayList<ImageDownloadTask> imageTasks = new ArrayList<>();

    // ダイアログフラグメント
    private ProgressDialogFragment progressDialog;
    /**
     * Created in setupRecyclerView, which copies the check-in flags and location into it once, so
     * later changes to those fields do not reach it.
     */
    private SceneDetailAdapter adapter;

    private Unbinder unbinder;

    /**
     * Result groups from the latest successful check-in; showResultDialog removes them from the
     * front one per dialog, and each new check-in success replaces the list.
     */
    ArrayList<ItemListBuilder.Group> pendingResults = new ArrayList<>();

    /**
     * Used only for paged shared-action requests; each checkIn call gets its own loader instead,
     * so check-in replies never reach this fragment's onSuccess.
     */
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();

    /**
     * Number of shared actions received so far, sent as the offset of the next page; onSuccess
     * advances it by the page size.
     */
    private int nextOffset = 0;
    /**
     * True while a page request is in flight, so the scroll listener cannot start a second
     * overlapping request.
     */
    private boolean loadingMore = false;
    /**
     * Whether another page may exist; it starts false and is only set true for type-1 spots, so
     * the scroll listener does nothing for other spots.
     */
    private boolean hasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        Bundle arg = getArguments();
        if(arg!=null){
            // The Spot is expected to be serialized under "SPOT_DATA"; the check-in logic below
            // reads its type without a null check.
            spot = (Spot)arg.getSerializable("SPOT_DATA");
            // Double.MIN_VALUE marks a missing key; for example, with no "latitude" extra
            // getDouble returns MIN_VALUE, and both coordinates are then cleared even if only one
            // was missing.
            latitude = arg.getDouble("latitude", Double.MIN_VALUE);
            longitude = arg.getDouble("longitude", Double.MIN_VALUE);
            if (latitude.equals(Double.MIN_VALUE) || longitude.equals(Double.MIN_VALUE)) {
                latitude = null;
                longitude = null;
            }

            // A URL-scheme launch changes the check-in rules, the adapter's compact mode, auto
            // check-in and the back-key confirmation.
            launchedByUrl = arg.getBoolean("isLaunchByUrlOpen", false);
        }

        // Restoring hasCheckedIn keeps a recreated fragment from repeating the auto check-in and
        // keeps the adapter's check-in state consistent.
        if (savedInstanceState != null) {
            // Restore last state for checked position.
            hasCheckedIn = savedInstanceState.getBoolean("hasCheckedIn", false);
        }

        View view = inflater.inflate(R.layout.fragment_scene_detail, container, false);
        unbinder = ButterKnife.bind(this, view);

        // One flag per ImageType, indexed by ordinal; loadImages resets them and markImageLoaded
        // sets them.
        loadedFlags = new boolean[ImageType.values().length];

        // Deciding canCheckIn: after a URL launch, spots whose type is not 1 can always check in
        // and type-1 spots only when not hidden. Otherwise, type-1 or GPS-enabled spots need a
        // location close to the spot. Every other spot keeps the default false.
        if (launchedByUrl) {
            // URL Scheme で起動された場合
            canCheckIn = !(spot.getType() == 1) || CheckinUtils.isNotHidden(spot);
        } else if (spot.getType() == 1 || (spot.getWithGps() != null && spot.getWithGps() == 1)) {
            // GPSなどを使った場合
            if (latitude != null && longitude != null) {
                // The proximity result is stored on the spot as its selected state and then also
                // gates check-in.
                spot.setSelected(CheckinUtils.isNearLatLng(spot, latitude, longitude));
                canCheckIn = spot.isSelected() && CheckinUtils.isNotHidden(spot);
            } else {
                // Without both coordinates a GPS spot cannot be verified, so the user is told and
                // check-in stays disabled.
                showNoGpsAlert();
                canCheckIn = false;
            }
        }

        // RecyclerViewの設定
        setupRecyclerView();

        // 自動チェックイン対象かどうか
        boolean isAutoCheckin = spot != null && spot.getAutoCheckin() != null && spot.getAutoCheckin() == 1;

        // 自動チェックインをする場合
        if (launchedByUrl && isAutoCheckin) {

            // Auto check-in skips bindSpot and shared-action loading, so the list stays empty
            // while the check-in request and its result dialogs run.
            if (!hasCheckedIn) {
                // 未チェックイン時だけチェックイン可能
                checkIn(spot, null);
            }

        } else {
            // データをViewに設定
            bindSpot(spot);

            // 初回チュートリアルを表示
            if (spot!= null && spot.getType() != null) {
                // The QR variant of the tutorial is used for spots whose type is not 1 when they
                // were opened normally rather than through a URL.
                boolean isQrSpot = spot.getType() != 1 && !launchedByUrl;
                showTutorial(isQrSpot);
            }

            // スポットタイプが1の場合だけshared actionを読み込む
            if (spot != null && spot.getId() != null && spot.getType() == 1) {
                // The loader holds this fragment only through a WeakReference, so a pending
                // request does not keep the fragment reachable.
                apiClient.setWeakListener(new WeakReference<LoaderHelper.LoaderCallback>(this));
                apiClient.setCallback(new ActivityLoaderHelper(getActivity(), "SceneDetailFragment"));

                // hasMore must be true before the first page, or the scroll listener never asks
                // for more. The loading row added here is removed in onSuccess or onError.
                this.hasMore = true;
                adapter.showLoading();

                // nextOffset is still 0 here, so this requests the first page.
                loadSharedActions(nextOffset);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only downloads still RUNNING are cancelled; a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so their callbacks do not fire after the view is gone.
        unbinder.unbind();
        cancelImageTasks();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreateView.
        outState.putBoolean("hasCheckedIn", hasCheckedIn);
    }

    /**
     * Shared by the plain check-in button and the photo check-in button; the view id selects the
     * path once canCheckIn allows it.
     */
    private View.OnClickListener checkInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!canCheckIn) {
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getActivity());
                // When the spot is not hidden the message says check-in is not possible here; when
                // it is hidden the other message is shown instead.
                int message = CheckinUtils.isNotHidden(spot) ? R.string.alert_checkin_notcheckable : R.string.alert_checkin_finishtour;
                builder.setMessage(message)
                       .setPositiveButton(R.string.button_common_close, (dialogInterface, i) -> dismissDialog(dialogInterface, i))
                       .create().show();

                return;
            }

            switch (view.getId()) {
                case R.id.checkInButton: {
                    // A null action id makes checkIn create a new shared action instead of
                    // attaching to an existing one.
                    checkIn(spot, null);
                    break;
                }
                case R.id.checkInPhotoButton: {
                    // The photo path downloads the images first; the actual check-in happens after
                    // the camera screen returns an action id.
                    loadImages(spot);
                    break;
                }
            }

        }
    };

    // QRコードリーダーの起動
    private View.OnClickListener qrClickListener;
    // Web ブラウザ
    private View.OnClickListener webClickListener;

    /**
     * No-op base class; the adapter receives the anonymous subclass below and calls it when a link
     * row is chosen.
     */
    public class PresentListener {
        public void onPresentSelected(Spot.SpotLink link) {}
    }

    private PresentListener presentListener = new PresentListener() {
        @Override
        public void onPresentSelected(Spot.SpotLink link) {
            super.onPresentSelected(link);
            if (link != null) {
                // リンクURLを開く
                Uri uri = Uri.parse(link.getResourceUri());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    };

    /**
     * No-op base class; the anonymous subclass below opens a viewer for a tapped action.
     */
    public class ActionListener {
        public void onActionSelected(Diary action) {}
    }

    private ActionListener actionListener = new ActionListener() {
        @Override
        public void onActionSelected(Diary action) {
            super.onActionSelected(action);

            if (action != null) {
                // Bit 0x4 of the action type sends the action to the diary viewer; any other type
                // opens the SeichiNow viewer.
                if ((action.getType() & 0x4) != 0) {
                    // 日記
                    Intent intent = new Intent();
                    intent.setClassName(getActivity().getPackageName(), DiaryViewerActivity.class.getName());

                    // The id is only sent when it is present and not 0; otherwise the viewer is
                    // started without ACTION_ID.
                    if (action.getId() != null && !action.getId().equals(0)) {
                        intent.putExtra("ACTION_ID", action.getId());
                    }

                    startActivityForResult(intent, 0xa124);

                    AnalyticsEvents.tapDiary(AnalyticsEvents.EventSource.UserPage, false, false).send();
                } else {
                    // 聖地いま？
                    Intent intent = new Intent();
                    intent.setClassName(getActivity().getPackageName(), SeichiNowViewerActivity.class.getName());

                    if (action.getId() != null && !action.getId().equals(0)) {
                        intent.putExtra("ACTION_ID", action.getId());
                    }

                    startActivityForResult(intent, 0xa123);

                    AnalyticsEvents.tapSeichinow(AnalyticsEvents.EventSource.UserPage, false, false, false).send();
                }
            }
        }
    };

    // 結果アイテムのダウンロード完了通知
    private final FutureWaitTask.FutureWaitCallback resultListener = new FutureWaitTask.FutureWaitCallback() {
        @Override
        public void onSuccess(@NonNull List<Future<LoadResult>> futures) {
            showNextResult();
        }

        @Override
        public void onCancelled(@NonNull List<Future<LoadResult>> futures) {
            showNextResult();
        }

        @Override
        public void onError(@NonNull Exception e, @NonNull List<Future<LoadResult>> futures) {
            showNetworkError();
        }

        @Override
        public void onStart(@NonNull List<Future<LoadResult>> futures) {}
    };

    /**
     * Each variant has its own first-flag key, which is also passed into the dialog arguments; the
     * method returns early when getFirstFlag reports that key as set.
     */
    private void showTutorial(boolean isQrSpot) {
        Bundle args;
        if (isQrSpot) {
            String cacheKey = "first_flag_qr_scene_detail";
            if (ButaimeguriApplication.getFirstFlag(cacheKey)) {
                return;
            }
            // QRでの起動時はチェックインチュートリアルのみを表示
            ArrayList<TutorialDialog.TutorialSet> pages = new ArrayList<>();
            pages.add(new TutorialDialog.TutorialSet(R.drawable.img_tutorial_04_04, getString(R.string.tutorial_04_04)));
            args = TutorialDialog.makeArgs(pages, cacheKey);

        } else {
            String cacheKey = "first_flag_scene_detail";
            if (ButaimeguriApplication.getFirstFlag(cacheKey)) {
                return;
            }

            ArrayList<TutorialDialog.TutorialSet> pages = new ArrayList<>();
            pages.add(new TutorialDialog.TutorialSet(R.drawable.img_tutorial_03_01, getString(R.string.tutorial_03_01)));
            args = TutorialDialog.makeArgs(pages, cacheKey);
        }

        // The tutorial cannot be dismissed by back or by touching outside it, so the user has to
        // go through its pages.
        TutorialDialog dialog = showDialog(TutorialDialog.class, args, "");

        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    /**
     * Each optional value becomes an extra only when present; request code 0x1000 is matched in
     * onActivityResult, where the returned action id triggers the second check-in.
     */
    private void startSeichiNowCamera(String arPath, String skyPath,
                                      String logoSquarePath, String logoLandscapePath,
                                      Integer spotItemId, Integer tagId, Integer spotId) {
        Bundle args = new Bundle();
        if (arPath != null && !arPath.isEmpty()) args.putString("key_ar_image", arPath);
        if (skyPath != null && !skyPath.isEmpty()) args.putString("key_scene_image", skyPath);
        if (logoSquarePath != null && !logoSquarePath.isEmpty()) args.putString("key_logo_square_image", logoSquarePath);
        if (logoLandscapePath != null && !logoLandscapePath.isEmpty()) args.putString("key_logo_landscape_image", logoLandscapePath);
        if (logoSquarePath != null && !logoSquarePath.isEmpty()) args.putString("key_logo_square_image", logoSquarePath);
        if (logoLandscapePath != null && !logoLandscapePath.isEmpty()) args.putString("key_logo_landscape_image", logoLandscapePath);
        if (spotItemId != null) args.putInt("key_spot_item_id", spotItemId);
        if (tagId != null) args.putInt("key_tag_id", tagId);
        if (spotId != null) args.putInt("key_spot_id", spotId);

        // Coordinates are forwarded only when both were valid in the arguments, because
        // onCreateView clears both together.
        if (latitude != null) {
            args.putDouble("gps_latitude", latitude);
        }

        if (longitude != null) {
            args.putDouble("gps_longitude", longitude);
        }


        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), SeichiNowCameraActivity.class.getName());
        intent.putExtras(args);
        startActivityForResult(intent, 0x1000);
    }

    /* チェックイン */

    /**
     * 画像の読み込み（チェックイン）完了通知
     * @param type
     */
    private synchronized boolean markImageLoaded(ImageType type) {
        // Synchronized because every image completion goes through here. It returns true only when
        // every flag is set; for example, with the scene and AR images ready the flags are [true,
        // true, false, false] and the result is false. The loop stops at the first false flag.
        loadedFlags[type.ordinal()] = true;
        boolean allLoaded = true;
        for (int i=0; i<loadedFlags.length && allLoaded; ++i) {
            allLoaded = loadedFlags[i];
        }

        return allLoaded;
    }

    /**
     * Each call builds its own loader and callback. With a null actionId it posts a complete new
     * shared action to "checkin"; with an id it sends only the spot, user and local time to
     * "checkin/<id>", so id 42 gives "checkin/42". The flag f is passed through to sendJson.
     */
    private void checkIn(Spot spot, Integer actionId) {
        // チェックインAPI呼び出し
        NetworkLoader jsonReq = LoaderFactory.getFactory().getDefaultLoaderHelper();
        LoaderHelper.LoaderCallback callback = new LoaderHelper.LoaderCallback() {
            @SneakyThrows
            @Override
            public void onSuccess(@NonNull NetworkLoader task, @Nullable Request<JSONObject> request, @NonNull JSONObject json) {
                // getJSONArray throws JSONException when "data" is missing, and @SneakyThrows lets
                // it propagate without a checked declaration.
                JSONArray response =  json.getJSONArray("data");

                // The list is replaced rather than appended to, so groups from an earlier check-in
                // are dropped.
                pendingResults = new ArrayList<>();

                // 聖地ステータスを訪問済みにする
                CheckinUtils.setStatusFlag(spot, true);

                List<Event> events = spot.getEvents();
                if (events != null) {
                    for (Event event : events) {
                        event.setCheckin(1);
                    }
                }

                ButaimeguriApplication.saveSettingBoolean("already_flag_action_post", true);
                int meguriPoint = 0;
                // Each element of "data" contributes its presents and event results as groups and
                // its points to the total; for example, elements worth 10 and 5 points give a
                // 15-point toast.
                for (int i = 0; i < response.length(); ++i) {
                    JSONArray presents = response.getJSONObject(i).optJSONArray("presents");
                    JSONArray eventresults = response.getJSONObject(i).optJSONArray("eventresults");

                    pendingResults.addAll(ItemListBuilder.buildGroupedItems(presents, eventresults));

                    meguriPoint += ActionTagHelper.sumMeguriPoints(response.getJSONObject(i).optJSONArray("points"));
                }

                // The reply can arrive after the fragment has left its activity, so the toast
                // needs an activity and uses a main-looper Handler.
                if (meguriPoint > 0 && getActivity() != null) {
                    String message = getString(R.string.toast_get_meguri_point, meguriPoint);
                    Handler handler = new Handler(Looper.getMainLooper());
                    ActionTagHelper.showMeguriToast(message, getActivity(), handler);
                }


                // A NullPointerException while collecting or submitting the badge downloads is
                // reported with the same network-error dialog as a failed download.
                try {
                    // タイプ3のアイテムをダウンロード
                    ArrayList<Badge> ars = ItemListBuilder.filterGroupsByType(pendingResults, 3);
                    // Only type-3 badges are downloaded before any dialog is shown; when the
                    // downloads finish, resultListener continues with showNextResult.
                    List<Future<LoadResult>> futures = submitAll(ars);
                    startDownload(futures, resultListener);
                } catch (NullPointerException e) {
                    showNetworkError();
                }
            }

            @Override
            public void onError(@NonNull NetworkLoader task, @Nullable Request<JSONObject> request, @NonNull Exception e) {
            }
        };

        jsonReq.setListener(callback);
        jsonReq.setCallback(new ActivityLoaderHelper(getActivity(), "SceneDetailFragment"));

        Diary action = new Diary();
        boolean f = actionId == null;

        Byte localeGroup = LanguageGroup.getLocaleGroup();
        Integer userId = ButaimeguriApplication.getCurrentUser().getId();
        Integer spotId = spot.getId();
        String localTime = DateUtils.formatDate(Calendar.getInstance(), "yyyy/MM/dd HH:mm:ss");

        String s = "checkin";
        if (f) {
            action.setShared((byte)1);
            action.setLngType(localeGroup);
            action.setSpotId(spotId);
            action.setTime(System.currentTimeMillis() / 1000);
            action.setUserId(userId);
            action.setLocalTime(localTime);
        } else {
            action.setSpotId(spotId);
            action.setUserId(userId);
            action.setLocalTime(localTime);
            s = s + "/" + actionId;
        }

        jsonReq.sendJson(s, action.toJson(), f);

        // Set as soon as the request is sent, before any reply, so the saved state, the auto
        // check-in guard and handleBack all treat the spot as checked in from this point.
        hasCheckedIn = true;
    }

    /**
     * Every ImageType must end up reported through onImageReady for the camera to start, so an
     * image with no URI is reported as ready at once instead of being downloaded.
     */
    private void loadImages(Spot spot) {
        if (spot == null) {
            Logger.error("SceneDetailFragment", "Spot is null");
            return;
        }

        // Clearing the flags first keeps readiness from an earlier attempt from counting toward
        // this one.
        for (int i=0; i<loadedFlags.length; ++i) {
            loadedFlags[i] = false;
        }

        // ProgressDialogを表示
        progressDialog = ProgressDialogFragment.newInstance(getString(R.string.textview_common_process_communication));
        // The progress dialog cannot be cancelled; it is only removed by onImageReady when the set
        // completes or by showError on a failed save.
        progressDialog.setCancelable(false);
        progressDialog.show(getActivity().getSupportFragmentManager(), "");

        if (spot.getImageUri() != null && !spot.getImageUri().isEmpty()) {
            // シーン画像
            String imageUrl = spot.getImageUri();
            Logger.verbose("SceneDetailFragment", "Load Scene Image: " + imageUrl);

            ImageRequest request = new ImageRequest();
            request.type = ImageType.SCENE_IMAGE;
            request.filePath = prepareImagePath("scene_image.png", request.type);
            request.url = imageUrl;
            startImageDownload(request);
        } else {
            // データが存在しない場合
            onImageReady(ImageType.SCENE_IMAGE);
        }

        // AR画像
        Badge arItem = null;
        // Only the first AR item is used, and only when it is not null.
        if (spot.getArItems() != null && !spot.getArItems().isEmpty() && spot.getArItems().get(0) != null) {
            arItem = spot.getArItems().get(0);
        }

        // The logos are requested only alongside an AR image and only when both logo URIs exist;
        // in every other case both logo types are marked ready directly.
        if (arItem != null && arItem.getItemUri() != null && !arItem.getItemUri().isEmpty()) {
            String imageUrl = arItem.getItemUri();
            Logger.verbose("SceneDetailFragment", "Load Ar Image: " + imageUrl);

            ImageRequest request = new ImageRequest();
            request.type = ImageType.AR_IMAGE;
            request.filePath = prepareImagePath("ar_image.png", request.type);
            request.url = imageUrl;

            startImageDownload(request);

            // 共通ロゴ画像
            if (arItem.getLogoSquareUri() != null && !arItem.getLogoSquareUri().isEmpty()
             && arItem.getLogoLandscapeUri() != null && !arItem.getLogoLandscapeUri().isEmpty()) {
                // 正方形ロゴ
                imageUrl = arItem.getLogoSquareUri();
                Logger.verbose("SceneDetailFragment", "Load Logo Square Image: " + imageUrl);

                request = new ImageRequest();
                request.type = ImageType.LOGO_SQUARE_IMAGE;
                request.filePath = prepareImagePath("logo_square_image.png", request.type);
                request.url = imageUrl;

                startImageDownload(request);

                // 横長ロゴ
                imageUrl = arItem.getLogoLandscapeUri();
                Logger.verbose("SceneDetailFragment", "Load Logo Landscape Image: " + imageUrl);

                request = new ImageRequest();
                request.type = ImageType.LOGO_LANDSCAPE_IMAGE;
                request.filePath = prepareImagePath("logo_landscape_image.png", request.type);
                request.url = imageUrl;

                startImageDownload(request);
            } else {
                // データが存在しない場合
                onImageReady(ImageType.LOGO_SQUARE_IMAGE);
                onImageReady(ImageType.LOGO_LANDSCAPE_IMAGE);
            }
        } else {
            // データが存在しない場合
            onImageReady(ImageType.AR_IMAGE);
            onImageReady(ImageType.LOGO_SQUARE_IMAGE);
            onImageReady(ImageType.LOGO_LANDSCAPE_IMAGE);
        }
    }

    /* ImageDownloadTask */

    private static class ImageDownloadTask extends AsyncTask<ImageRequest, Void, Boolean> {
        interface DownloadCallback {
            void onResult(Boolean result, ImageType type);
        }

        private ImageType imageType;
        private DownloadCallback callback;

        @Override
        protected Boolean doInBackground(ImageRequest... requests) {
            // Only the first request is used; startImageDownload always passes exactly one.
            ImageRequest request = requests[0];
            // When the url or path is missing the task returns false without setting imageType, so
            // the callback receives a null type.
            if (request.url != null && request.filePath != null) {
                imageType = request.type;

                HttpURLConnection httpConnection = null;
                InputStream inputStream = null;
                FileOutputStream fileOutStream = null;
                try {
                    // http接続オブジェクトの取得
                    httpConnection = (HttpURLConnection) new URL(request.url).openConnection();
                    httpConnection.setRequestMethod("GET");
                    httpConnection.connect();

                    // inputStreamの取得
                    inputStream = httpConnection.getInputStream();

                    // 保存先のファイルオブジェクトを作成
                    File file = new File(request.filePath);
                    Logger.info("SceneDetailFragment", file.getPath());

                    // URLから取得したinputStreamをファイルに書き込み
                    fileOutStream = new FileOutputStream(file);
                    int readByte = 0;
                    byte[] buf = new byte[1024];
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((readByte = inputStream.read(buf)) > 0) {
                        fileOutStream.write(buf, 0, readByte);
                    }
                    // Closing here inside the try lets a failed final write surface as an
                    // IOException and produce false; the second close in finally is harmless.
                    fileOutStream.close();

                    return true;
                } catch (FileNotFoundException e) {
                    Logger.error("SceneDetailFragment", "FileNotFound", e);
                } catch (IOException e) {
                    Logger.error("SceneDetailFragment", "IOException", e);
                } finally {
                    closeQuietly(fileOutStream);
                    closeQuietly(inputStream);
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                }

                // Reached only after one of the caught exceptions; a successful copy has already
                // returned true.
                return false;
            } else {
                Logger.error("SceneDetailFragment", "ImageUrl or FileName is empty.");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The callback must be set before execute; startImageDownload does that.
            callback.onResult(result, imageType);
        }

        void setCallback(DownloadCallback callback) {
            this.callback = callback;
        }

        /**
         * Close failures are logged and ignored, so cleanup never replaces the task's result.
         */
        private static void closeQuietly(Closeable closeable) {
            if (closeable == null) return;
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.error("SceneDetailFragment", "IOException", e);
            }
        }
    }

    /**
     * The ordinal indexes loadedFlags, so adding or reordering constants changes the array size
     * and the meaning of each slot.
     */
    public enum ImageType {
        AR_IMAGE(0),
        SCENE_IMAGE(1),
        LOGO_SQUARE_IMAGE(2),
        LOGO_LANDSCAPE_IMAGE(3);

        private final int code;
        ImageType(int code) {
            this.code = code;
        }
    }

    private static class ImageRequest {
        public ImageType type;
        public String url;
        public String filePath;
    }

    /**
     * Every task is kept in imageTasks so cancelImageTasks can reach it when the view is
     * destroyed.
     */
    private void startImageDownload(ImageRequest request) {
        ImageDownloadTask task = new ImageDownloadTask();
        task.setCallback((result, type) -> onImageSaved(result, type));
        imageTasks.add(task);

        // 画像読み込み開始
        task.execute(request);
    }

    /**
     * 画面を離脱する
     */
    private void finishScreen() {
        // The activity may already be gone when a dialog button calls this, so it returns quietly
        // in that case. RESULT_CANCELED is set explicitly only for a URL launch, read from the
        // activity's intent extras.
        Activity activity = getActivity();
        if (activity == null) return;
        Bundle tmpBundle = activity.getIntent().getExtras();
        if (tmpBundle != null && tmpBundle.getBoolean("isLaunchByUrlOpen")) {
            activity.setResult(Activity.RESULT_CANCELED);
        }

        activity.finish();
    }

    /**
     * 画像の保存先パスを作成する
     * @param type
     */
    private String prepareImagePath(String fileName, ImageType type) {
        // Fixed file names in the cache directory mean each download overwrites the previous file
        // of that type; "ar_image.png" becomes <cacheDir>/ar_image.png. The path is also recorded
        // in the matching field for the camera launch.
        String filePath = getActivity().getCacheDir().getAbsolutePath() + File.separator + fileName;

        switch (type) {
            case AR_IMAGE:
                arImagePath = filePath;
                break;
            case SCENE_IMAGE:
                scenePath = filePath;
                break;
            case LOGO_SQUARE_IMAGE:
                logoSquarePath = filePath;
                break;
            case LOGO_LANDSCAPE_IMAGE:
                logoLandscapePath = filePath;
                break;
        }

        return filePath;
    }

    /**
     * 画像の保存結果を処理する
     *   エラー時、チェックインそのものも中断するようにする
     * @param result
     * @param type
     */
    private void onImageSaved(Boolean result, ImageType type) {
        // A failed save does not mark the type ready, so the set never completes and the camera
        // screen does not open for this attempt.
        if (result) {
            onImageReady(type);
        } else {
            // type is null when the request never completed.
            Logger.error("SceneDetailFragment", type + " save failed.");
            showError(getString(R.string.alert_save_error_message));
        }
    }

    /* QRコードリーダーの起動 */

    private void openQrReader(View v) {
        // Request code 0x1234 is handled in onActivityResult, which closes the activity when the
        // reader returns RESULT_OK.
        Intent intent = new Intent();
        intent.setClassName(getContext().getPackageName(), QrCodeReaderActivity.class.getName());
        startActivityForResult(intent, 0x1234);
    }

    private void openWebView(View v) {
        startActivity(WebViewActivity.createIntent(getActivity(), "https://event.app.example/meister/"));
    }

    /* ダイアログ系 */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        // ダイアログを閉じるのみ
        dialogInterface.dismiss();
    }

    /**
     * Used by the back-key confirmation's positive button, so confirming leaves the screen.
     */
    private void dismissAndFinish(DialogInterface dialogInterface, int i) {
        // ダイアログを閉じる
        dialogInterface.dismiss();

        finishScreen();
    }

    private static void dismissErrorDialog(DialogInterface dialogInterface, int i) {
        // ダイアログを閉じるのみ
        dialogInterface.dismiss();
    }

    private static void dismissNoGpsDialog(DialogInterface dialogInterface, int i) {
        // ダイアログを閉じるのみ
        dialogInterface.dismiss();
    }

    /* 後始末 */

    private void cancelImageTasks() {
        // 画像の読み込みタスクが作られている場合
        if (imageTasks != null && imageTasks.size() > 0) {
            // Tasks that already finished or were cancelled are left as they are.
            for (ImageDownloadTask task : imageTasks) {
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
            }
        }
    }

    private void showError(String errorMessage) {
        // dismissAllowingStateLoss is used because this can run from an async callback after the
        // state has been saved.
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }

        // エラーダイアログを表示
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.dialog_network_error_title)
               .setMessage(errorMessage)
               .setPositiveButton(R.string.button_common_close, (dialogInterface, i) -> dismissErrorDialog(dialogInterface, i))
               .create().show();
    }

    /**
     * Only the call that completes the set of flags launches the camera. The ids sent with it come
     * from the first AR item, the spot's tag and the spot itself, and any that are missing stay
     * null.
     */
    private void onImageReady(ImageType type) {
        if (markImageLoaded(type)) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }

            Integer spotItemId = null;
            Integer tagId = null;
            Integer spotId = null;

            if (spot != null) {
                if (spot.getArItems() != null && spot.getArItems().size() > 0 && spot.getArItems().get(0) != null) {
                    spotItemId = spot.getArItems().get(0).getId();
                }

                if (spot.getTag() != null) {
                    tagId = spot.getTag().getTagId();
                }

                spotId = spot.getId();
            }

            // カメラ画面に遷移
            startSeichiNowCamera(arImagePath, scenePath, logoSquarePath, logoLandscapePath, spotItemId, tagId, spotId);
        }
    }

    /**
     * スポットのshared actionを取得する
     * @param offset
     */
    private void loadSharedActions(int offset) {
        // A negative offset or an unidentified spot sends nothing. loadingMore blocks overlapping
        // pages until onSuccess or onError clears it.
        if (spot != null && spot.getId() != null && offset >= 0) {
            // The flag is set only when a request is actually sent; onSuccess and onError clear
            // it.
            this.loadingMore = true;

            // 1. 聖地いま？のデータを取得
            String param = "Spot_id=" + spot.getId() + "&type=2&offset=" + offset + "&limit=60";
            apiClient.get("sharedaction", param);
        }
    }

    /**
     * シーン詳細に必要な情報を表示するRecyclerViewを作成
     */
    private void setupRecyclerView() {
        // The adapter copies these flags and the location once, which is why onCreateView settles
        // canCheckIn and hasCheckedIn before calling this.
        adapter = new SceneDetailAdapter(getContext());
        adapter.setCompact(launchedByUrl);
        adapter.setCheckInEnabled(hasCheckedIn);
        adapter.setCheckInAvailable(canCheckIn);
        adapter.setLocation(latitude, longitude);
        adapter.setCheckInListener(checkInClickListener);
        adapter.setCheckInPhotoListener(checkInClickListener);
        adapter.setCheckInQRListener(qrClickListener);
        adapter.setTitleSpotListener(webClickListener);
        adapter.setLinkListener(presentListener);
        adapter.setSceneListener(actionListener);

        // インスタンスの作成
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(adapter);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 聖地いま？の単一行アイテムは1Spanだけ消費する
                if (adapter.getItemViewType(position) == R.layout.recycleritem_seichi_now_single_line) {
                    return 1;
                }

                return 3;
            }
        });

        // The guards below keep endless scrolling from requesting past the last page or while a
        // page is still loading.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager, 2) {
            @Override
            public void onLoadMore() {
                // もう追加データがないかどうか
                if (!hasMore) return;

                // 既に多重に読み込んでいる
                if (loadingMore) return;

                // The offset counts the shared actions received so far (onSuccess adds each page).
                loadSharedActions(nextOffset);
            }
        });
    }

    private void showNoGpsAlert() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.alert_checkin_nogps)
               .setPositiveButton(R.string.button_common_close, (dialogInterface, i) -> dismissNoGpsDialog(dialogInterface, i))
               .create().show();
    }

    /**
     * エリア/スポット情報を表示する
     *
     * @param spot
     */
    public void bindSpot(@Nullable Spot spot) {
        // A null spot leaves the list empty.
        if (spot == null) {
            return;
        }

        // タイトル、説明文など
        adapter.addItem(new ViewerTarget.SpotTarget(spot));

        // リンク
        List<Spot.SpotLink> links = spot.getLinks();
        if (links != null && links.size() > 0) {
            // The link header is hidden when links are present, and each link then gets its own
            // row.
            adapter.setLinkHeaderHidden(true);
            for (int i=0; i<links.size(); ++i) {
                Spot.SpotLink link = links.get(i);
                adapter.addItem(new ViewerTarget.LinkTarget(link));
            }
        }

        // 表示中のスポットのタイプが1の場合だけ空のラベル
        if (this.spot.getType() == 1) {
            adapter.addItem(new ViewerTarget.EmptyTarget());
        }
    }

    /**
     * 次の結果ダイアログを表示する
     */
    private void showNextResult() {
        // Needs an attached activity for its FragmentManager; when detached, nothing is shown.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
            showResultDialog(pendingResults, getActivity().getSupportFragmentManager());
    }

    private void showResultDialog(@NonNull ArrayList<ItemListBuilder.Group> results, @NonNull FragmentManager fm) {
        // With no groups left (a check-in without presents or event results) the screen closes as
        // after the last dialog. Otherwise the first group is removed and shown.
        if (results.isEmpty()) {
            onDialogResult(13874, Activity.RESULT_OK, null);
            return;
        }
        // Removing the group here is what moves the sequence forward; each dialog result calls
        // back for the next remaining group.
        ItemListBuilder.Group group = results.remove(0);

        ArrayList<Badge> successItems = group.getItems();

        String message = group.getTitle();
        boolean hasTitle = message != null;
        Bundle args = CheckinSuccessDialog.create(successItems, hasTitle, message);
        // The last group uses 13874 so closing it ends the screen, and earlier groups use 4369 to
        // chain the next one; with three groups, the first two get 4369 and the third 13874.
        int requestCode = results.isEmpty() ? 13874 : 4369;
        // The result dialogs are not cancelable, so the chain only moves on through
        // onDialogResult.
        showDialogForResult(CheckinSuccessDialog.class, args, requestCode, "").setCancelable(false);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        // Only the low 16 bits of the request code are compared, matching the codes chosen in
        // showResultDialog.
        switch (requestCode & 0xffff) {
            case 4369:
                if (getActivity() != null  && getActivity().getSupportFragmentManager() != null)
                    showResultDialog(pendingResults, getActivity().getSupportFragmentManager());
                break;
            case 13874:
                // Activityを閉じる
                Bundle bundle = new Bundle();
                bundle.putSerializable("SPOT_DATA", spot);

                Intent intent = new Intent();
                intent.putExtras(bundle);

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

                // Runs after finish() is requested, to refresh shared data and the user identity
                // following the check-in.
                ButaimeguriApplication.getDataHolder().refresh();

                UserInfoManager.getInstance().identifyUser();
                break;
        }
    }

    /*** 戻るボタン ***/

    @Override
    public void handleBack() {
        // Only a type-3 spot opened through a URL and not yet checked in asks for confirmation;
        // the negative button only closes the dialog, the positive one leaves. Every other case
        // leaves immediately.
        if (spot != null && spot.getType() != null) {
            // URL Scheme で起動され、未チェックインの場合は確認する
            if (spot.getType() == 3 && launchedByUrl && !hasCheckedIn) {
                new AlertDialog2.AlertDialogBuilder(getContext())
                        .setMessage(R.string.alert_has_not_checkin)
                        .setCancelable(false)
                        .setNegativeButton(R.string.button_common_cancel, (dialogInterface, i) -> dismissDialog(dialogInterface, i))
                        .setPositiveButton(R.string.button_common_close, (dialogInterface, i) -> dismissAndFinish(dialogInterface, i))
                        .create().show();
                return;
            }
            finishScreen();
            return;
        }
        finishScreen();
    }

    /**
     * The button does not repeat the download; it goes on to the result dialogs with whatever
     * groups remain.
     */
    private void showNetworkError() {
        showAlertDialog(
                R.string.dialog_network_error_title,
                R.string.message_ar_save_error,
                R.string.button_common_close,
                (dialog, which) -> retryResults(dialog, which));
    }

    private void retryResults(DialogInterface dialog, int which) {
        showNextResult();
    }

    @Override
    public void onSuccess(@NonNull NetworkLoader task, @Nullable Request<JSONObject> request, @NonNull JSONObject json) {
        Activity c = getActivity();
        // Replies that arrive after the fragment has left its activity are dropped before any flag
        // is changed.
        if (c == null) return;

        ArrayList<Diary> actions = Diary.parseList(json.optJSONArray("data"));

        // The loading row is removed before new rows are added, and onSuccess or onError must
        // clear loadingMore or no later page is requested.
        loadingMore = false;
        adapter.removeLoading();

        if (actions != null && actions.size() > 0) {
            // 次のページが存在するかどうかの判定
            adapter.addActions(actions);
            // A full page of 60 keeps paging open and shows the loading row again; for example, 60
            // items move nextOffset to 60, and a following page of 25 moves it to 85 and ends
            // paging.
            nextOffset += actions.size();

            if (actions.size() >= 60) {
                adapter.showLoading();
            } else {
                hasMore = false;
            }
        } else {
            // The no-contents row appears only when the very first page is empty; an empty later
            // page just stops paging.
            if (nextOffset == 0) {
                adapter.showNoContents();
            }

            hasMore = false;
        }
    }

    @Override
    public void onError(@NonNull NetworkLoader task, @Nullable Request<JSONObject> request, @NonNull Exception ex) {
        // hasMore stays unchanged, so scrolling again can retry the same offset.
        loadingMore = false;
        adapter.removeLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are masked to their low 16 bits before matching.
        switch (requestCode & 0xffff) {
            case 0x1234: {
                if (resultCode == Activity.RESULT_OK) {
                    // QRコードの読み取りに成功した場合は画面を閉じる
                    getActivity().finish();
                }
            }
            break;
            case 0x1000:
                // カメラ画面から戻った場合はアクションIDでチェックインする
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra leaves the id at 0, which is logged and skipped, so no
                    // check-in is sent.
                    int actionId = 0;
                    if (data != null) {
                        actionId = data.getIntExtra("ACTION_ID", 0);
                    }

                    if (actionId > 0) {
                        // This is the second check-in call, which attaches the check-in to the
                        // action created in the camera screen.
                        checkIn(spot, actionId);
                    } else {
                        Logger.error("SceneDetailFragment", "Action Id is null from SeichiNowCameraActivity");
                    }
                }
                break;
        }
    }
}
