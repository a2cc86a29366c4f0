/*
 * Runs one android.hardware.Camera through the fragment lifecycle. onCreateView reads the launch
 * arguments and wires the controls, onStart asks for permissions, and onResume opens the camera
 * only when CAMERA is held. The surface callbacks start the preview once both camera and surface
 * exist, in whichever order they arrive. onPause releases the camera, so every resume reopens it.
 * A shutter press runs through autoFocus, then takePicture, then onPictureTaken, which writes a
 * JPEG to the cache directory and starts the post screen. The zoom and opacity bars share one
 * main-thread handler that hides them five seconds after they were last shown.
 */
package jp.quameto.anitrip.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adapter.ArTitleAdapter;
import adapter.MyArAdapter;
import app.alert.AlertDialog2;
import app.download.CacheStoreWriter;
import app.download.DownloadStore;
import app.download.FileDownloader;
import app.download.ItemBitmapLoader;
import app.download.RealmStoreFactory;
import app.download.ResourceBitmapCache;
import app.model.ArDetail;
import app.model.Badge;
import app.permission.SeichiNowCameraPermissionsKt;
import app.player2.LocationViewModel;
import app.player2.LocationViewModelFactory;
import app.util.BitmapUtils;
import app.util.ExifLocationInfo;
import app.util.LocationSettings;
import app.util.MediaStorage;
import app.util3.ItemRegistryHelper;
import app.util3.RealmItemFilters;
import marker.ArItem;
import marker.RecentlyUsedArItem;
import marker.SceneInfo;
import marker.SpotArItem;
import permissions.dispatcher.PermissionUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.SeichiNowPostActivity;
import jp.quameto.anitrip.widget.AlignParentBottomLinearLayout;
import jp.quameto.anitrip.widget.ArImageLayout;
import jp.quameto.anitrip.widget.MyArSelectPanelView;
import jp.quameto.anitrip.widget.VerticalSeekBar;

/**
 * Camera screen of SeichiNowCameraActivity. Shows the preview with the scene, AR and logo images
 * laid over it (files or URIs from the launch arguments), takes a photo with the AR image drawn
 * in, and opens SeichiNowPostActivity with it. The post's result reaches the host activity.
 * The camera opens once its permission is granted; without a location in the arguments the
 * device's fix is used; the change-AR panel swaps the frame for one of the user's AR items.
 */
public class SeichiNowCameraFragment extends BaseFragment implements SurfaceHolder.Callback,
        MyArSelectPanelView.OnMyArSelectPanelListener {

    // SeichiNowCameraActivity receives the post screen's result for this request.
    private static final int REQUEST_POST = 0x1001;

    /**
     * Takes the picture once focusing is done. isCapturing stays set until the photo is saved, so
     * zoom changes are ignored meanwhile.
     */
    public class AutoFocusListener implements Camera.AutoFocusCallback {
        /**
         * Also blocks takePicture, so a second shutter press during focusing or saving is ignored.
         * releaseCamera clears it, so a capture cut off by onPause does not lock the shutter.
         */
        public volatile boolean isCapturing = false;

        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            // The picture is taken whether or not focusing succeeded. Only the JPEG callback is
            // given, so data arrives as compressed bytes.
            cam.takePicture(null, null, (data, c) -> onPictureTaken(data));
        }
    }

    /**
     * These view fields are filled by the binding in onCreateView, and every use below null-checks
     * them.
     */
    ViewGroup mPreviewArea;
    View mCameraMaskViewTop;
    View mCameraMaskViewBottom;
    View mCameraMaskViewLeft;
    View mCameraMaskViewRight;
    ImageButton mSwitchButton;
    View mOpacitySeekBarArea;
    VerticalSeekBar mOpacitySeekBar;
    View mZoomSeekBarArea;
    SeekBar mZoomSeekBar;
    ImageView mGpsIcon;
    ImageView mLargeSceneImage;
    ImageView mSmallSceneImage;
    ArImageLayout mArImageLayout;
    ImageView mLogoImageView;
    ImageButton mSceneButton;
    ImageView mLargeSceneMark;
    ImageView mSmallSceneMark;
    ImageButton mArButton;
    ToggleButton mMyArListToggleButton;
    ImageButton mArChangeButton;
    RelativeLayout mShutterBackgroundLayout;
    ImageButton mShutterButton;
    ImageButton mCloseButton;
    View mNearSpotPopupPortrait;
    ImageView mNearSpotPopupLandscape;
    ImageView mNearSpotPopupLandscapeReverse;
    AlignParentBottomLinearLayout mMyArRootLayout;
    MyArSelectPanelView mMyArSelectPanelView;

    /**
     * Non-null only between openCamera and releaseCamera, and every camera call checks it first.
     */
    public Camera camera = null;
    public AutoFocusListener autoFocusListener = new AutoFocusListener();
    public final AtomicBoolean zoomBusy = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so hideControlsTask changes views on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable hideControlsTask = () -> {
        if (mZoomSeekBarArea != null) mZoomSeekBarArea.setVisibility(View.GONE);
        if (mOpacitySeekBarArea != null) mOpacitySeekBarArea.setVisibility(View.GONE);
    };

    private Unbinder unbinder;
    private SurfaceView surfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. startPreview cannot attach the
     * display until it is true.
     */
    private boolean surfaceReady = false;
    /**
     * Holds CAMERA_FACING_BACK or CAMERA_FACING_FRONT and is passed to Camera.open. switchCamera
     * flips it.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The AR frame currently shown. It is drawn into the photo when its layout is visible, and
     * null hides the AR button.
     */
    private Bitmap arBitmap;
    /**
     * Chooses which of the two scene images showScene uses. The scene button flips it.
     */
    private boolean largeScene = true;

    private long spotId;
    private long spotItemId;
    /**
     * NaN means no location is known. These are set from the arguments, or later by
     * onLocationUpdated. Both must be non-NaN for the GPS icon, the EXIF location and the post
     * extras.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    /**
     * Sent to the post screen as the AR item and title used. Each list holds at most one id,
     * replaced on every AR choice.
     */
    private final ArrayList<Long> usedMyArItemIds = new ArrayList<>();
    private final ArrayList<Long> usedMyArTitleIds = new ArrayList<>();
    private LocationViewModel locationViewModel;
    /**
     * Kept so the spot's own AR can be restored when the default panel entry is picked, and so the
     * spot entry can be listed.
     */
    private Bitmap spotArBitmap;
    private String spotArPath;
    private DownloadStore myArStore;
    private MyArAdapter myArAdapter;
    private ArTitleAdapter myArTitleAdapter;
    private FileDownloader<Bitmap> myArTitleDownloader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_seichi_now_camera, container, false);
        unbinder = ButterKnife.bind(this, v);

        // The preview surface is created in code and inserted at index 0 of the preview area, so
        // the masks and overlays from the layout are drawn above it.
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        if (mPreviewArea != null) {
            mPreviewArea.addView(surfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Tapping the preview shows the bars again and restarts the five-second hide.
            mPreviewArea.setOnClickListener(view -> showControls());
        }

        // With no arguments an empty Bundle is used, so every value below takes its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The ids are read as ints and widened to long, and a missing id becomes 0.
        spotId = args.getInt("key_spot_id", 0);
        spotItemId = args.getInt("key_spot_item_id", 0);
        latitude = args.getDouble("gps_latitude", Double.NaN);
        longitude = args.getDouble("gps_longitude", Double.NaN);
        if (mGpsIcon != null) {
            // The icon shows only when both coordinates are present. Otherwise onLocationUpdated
            // turns it on at the first fix.
            mGpsIcon.setVisibility(Double.isNaN(latitude) || Double.isNaN(longitude) ? View.GONE : View.VISIBLE);
        }
        // Without a location from the launch, the device's fix is taken as the map takes it.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            // Scoped to this fragment and observed with the view lifecycle, so updates stop
            // reaching it after onDestroyView. The requests themselves are started in onResume and
            // stopped in onPause.
            locationViewModel = new ViewModelProvider(this, new LocationViewModelFactory(requireContext())).get(LocationViewModel.class);
            locationViewModel.getLocation().observe(getViewLifecycleOwner(), this::onLocationUpdated);
        }

        // The scene image is shown large or small; without one the scene controls are hidden.
        Bitmap scene = decodeFile(args.getString("key_scene_image"));
        if (scene != null) {
            if (mLargeSceneImage != null) mLargeSceneImage.setImageBitmap(scene);
            if (mSmallSceneImage != null) mSmallSceneImage.setImageBitmap(scene);
        }
        setVisible(mSceneButton, scene != null);
        // With no scene, showScene(false) hides both images, both marks and the opacity bar.
        showScene(scene != null);

        Bitmap logo = decodeFile(args.getString("key_logo_square_image"));
        if (mLogoImageView != null) {
            if (logo != null) mLogoImageView.setImageBitmap(logo);
            setVisible(mLogoImageView, logo != null);
        }

        // The AR image comes from the spot (file) or from the user's AR items (URI).
        spotArPath = args.getString("key_ar_image");
        // decodeFile gives null for a null or empty path or an undecodable file, and that null
        // hides the AR button.
        spotArBitmap = decodeFile(spotArPath);
        setArBitmap(spotArBitmap);
        @SuppressWarnings("unchecked")
        ArrayList<Badge> myArItems = (ArrayList<Badge>)args.getSerializable("key_my_ar_items");
        String myArUri = args.getString("key_my_ar_image");
        if (myArItems != null && !myArItems.isEmpty()) {
            Badge badge = myArItems.get(0);
            if (badge.getId() != null) usedMyArItemIds.add(badge.getId().longValue());
            if (badge.getTagId() != null) usedMyArTitleIds.add(badge.getTagId().longValue());
            if (myArUri == null) myArUri = badge.getItemUri();
        }
        // A decoded spot AR file takes precedence. The user's AR is loaded only when none decoded,
        // and it arrives later through Glide.
        if (arBitmap == null && myArUri != null) {
            loadMyAr(myArUri);
        }

        // The change-AR panel lists the user's stored AR items by title.
        if (mMyArSelectPanelView != null) {
            // The store opened here is closed in onDestroyView, where the title downloader is also
            // shut down.
            RealmStoreFactory storeFactory = new RealmStoreFactory(ButaimeguriApplication.getRealm());
            myArStore = storeFactory.create(requireContext());
            myArAdapter = new MyArAdapter(requireContext(), new ItemBitmapLoader(new CacheStoreWriter<>(requireContext(), storeFactory)));
            myArTitleDownloader = new FileDownloader<>(requireContext(), storeFactory);
            myArTitleAdapter = new ArTitleAdapter(requireContext(), new ResourceBitmapCache(myArTitleDownloader));
            mMyArSelectPanelView.setAdapters(myArAdapter, myArTitleAdapter);
            mMyArSelectPanelView.setOnMyArSelectPanelListener(this);
        }

        // The AR panel and the three near-spot popups start hidden.
        if (mMyArRootLayout != null) mMyArRootLayout.setVisibility(View.GONE);
        setVisible(mNearSpotPopupPortrait, false);
        setVisible(mNearSpotPopupLandscape, false);
        setVisible(mNearSpotPopupLandscapeReverse, false);

        // Closing reports RESULT_CANCELED before finishing the host activity.
        if (mCloseButton != null) mCloseButton.setOnClickListener(view -> {
            requireActivity().setResult(Activity.RESULT_CANCELED);
            requireActivity().finish();
        });
        if (mShutterButton != null) mShutterButton.setOnClickListener(view -> takePicture());
        if (mSwitchButton != null) {
            // Switching is offered only when the device reports more than one camera.
            mSwitchButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
            mSwitchButton.setOnClickListener(view -> switchCamera());
        }
        if (mSceneButton != null) mSceneButton.setOnClickListener(view -> {
            largeScene = !largeScene;
            showScene(true);
        });
        if (mArButton != null) mArButton.setOnClickListener(view -> {
            if (mArImageLayout != null) {
                // INVISIBLE rather than GONE keeps the layout's size and image matrix.
                // onPictureTaken draws the AR only while the layout is VISIBLE, so a hidden AR is
                // left out of the photo.
                mArImageLayout.setVisibility(mArImageLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
        if (mArChangeButton != null) mArChangeButton.setOnClickListener(view -> {
            // Only the toggle's checked state changes here.
            if (mMyArListToggleButton != null) mMyArListToggleButton.toggle();
        });
        if (mOpacitySeekBar != null) {
            // The range 0 to 255 is the image alpha itself, and it starts fully opaque at 255.
            mOpacitySeekBar.setMax(255);
            mOpacitySeekBar.setProgress(255);
            mOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mLargeSceneImage != null) mLargeSceneImage.setImageAlpha(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // While the bar is dragged it stays visible. Releasing it restarts the
                    // five-second hide.
                    handler.removeCallbacks(hideControlsTask);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    handler.postDelayed(hideControlsTask, 5000);
                }
            });
        }
        if (mZoomSeekBar != null) {
            mZoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this));
        }
        return v;
    }

    /**
     * Needs both the panel layout and the toggle. Each time the panel opens, the title list is
     * rebuilt, as long as the title adapter exists.
     */
    void onMyArToggleButtonCheckedChanged() {
        if (mMyArRootLayout != null && mMyArListToggleButton != null) {
            mMyArRootLayout.setVisibility(mMyArListToggleButton.isChecked() ? View.VISIBLE : View.GONE);
            if (mMyArListToggleButton.isChecked() && myArTitleAdapter != null) showMyArTitles();
        }
    }

    /**
     * The panel's titles: the recently used ARs, the spot's own AR, then each title with usable
     * AR items. The first is selected, which fills the AR list.
     */
    private void showMyArTitles() {
        List<ArItem> titles = new ArrayList<>();
        // The recent entry is added only when the store has recent items, and the spot entry only
        // when a spot AR decoded.
        if (ItemRegistryHelper.hasRecentItems(myArStore)) titles.add(new RecentlyUsedArItem());
        if (spotArBitmap != null) titles.add(new SpotArItem());
        titles.addAll(ItemRegistryHelper.filterEntriesWithItems(myArStore, ItemRegistryHelper.toEntries(myArStore)));
        myArTitleAdapter.clearItems();
        myArTitleAdapter.addItems(titles);
        myArTitleAdapter.notifyDataSetChanged();
        mMyArSelectPanelView.setSelectArTitle(null);
    }

    @Override
    public void onTitleItemSelected(@NonNull MyArSelectPanelView view, @NonNull ArItem item, int i) {
        List<SceneInfo> scenes = new ArrayList<>();
        // The default item lists just the spot's AR, by its file path.
        if (RealmItemFilters.isDefaultItem(item)) {
            scenes.add(new SceneInfo(0, "", null, spotArPath));
        } else {
            // The all item lists the queued items, and any other title lists the items stored for
            // its timestamp. Unavailable items are dropped in both cases.
            List<ArDetail> details = RealmItemFilters.isAllItem(item) ? ItemRegistryHelper.getQueuedItems(myArStore)
                    : ItemRegistryHelper.getItemsForTour(myArStore, item.getTimestamp());
            for (ArDetail detail : RealmItemFilters.filterAvailable(details)) scenes.add(new SceneInfo(detail));
        }
        myArAdapter.clearItems();
        myArAdapter.addItems(scenes);
        myArAdapter.notifyDataSetChanged();
    }

    /** The chosen AR becomes the frame; a stored item is the used item of the post. */
    @Override
    public void onArItemSelected(@NonNull MyArSelectPanelView view, @NonNull SceneInfo item, int i) {
        // Cleared first, so choosing the spot AR leaves no used item for the post.
        usedMyArItemIds.clear();
        usedMyArTitleIds.clear();
        ArDetail detail = item.getSource();
        if (detail == null) {
            setArBitmap(spotArBitmap);
            return;
        }
        usedMyArItemIds.add((long) detail.getId());
        if (detail.getTagId() != null) usedMyArTitleIds.add(detail.getTagId().longValue());
        // The local file URI is preferred over the original URI. Loading is asynchronous, so the
        // old frame stays until the new one arrives.
        loadMyAr(detail.getImageFileUri() != null ? detail.getImageFileUri() : detail.getImageOriginalUri());
    }

    @Override
    public void onCloseRequested() {
        // Unchecking the toggle is how the panel is closed.
        if (mMyArListToggleButton != null) mMyArListToggleButton.setChecked(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Permissions are checked on every start, while the camera itself is opened later, in
        // onResume.
        SeichiNowCameraPermissionsKt.checkPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SeichiNowCameraPermissionsKt.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because onPause always releases the camera.
        if (PermissionUtils.hasSelfPermissions(requireContext(), Manifest.permission.CAMERA)) openCamera();
        if (locationViewModel != null) {
            // Accuracy and interval come from the app's location settings. Location updates run
            // only when the launch gave no location.
            locationViewModel.startLocationUpdates(LocationSettings.getAccuracy(requireContext()).getPriority(),
                    LocationSettings.getFrequency(requireContext()).getIntervalMillis());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pending hide is dropped. The camera is released so other apps can use it while this
        // screen is paused.
        handler.removeCallbacks(hideControlsTask);
        releaseCamera();
        if (locationViewModel != null) locationViewModel.stopLocationUpdates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // The store, adapters and downloader are created only when the panel view was bound, so a
        // non-null myArStore means the downloader exists too.
        if (myArStore != null) {
            myArStore.close();
            myArStore = null;
            try {
                myArTitleDownloader.shutdown(0);
            } catch (InterruptedException e) {
                // the title images still loading finish by themselves
            }
        }
    }

    private void onLocationUpdated(@Nullable Location location) {
        // A null fix is skipped, which keeps the last known coordinates.
        if (location == null) return;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        setVisible(mGpsIcon, true);
    }

    /** カメラエラーを表示させる; closing it leaves the camera screen. */
    public void showCameraDisabledDialog() {
        // Because it is not cancelable, the close button is the only way to dismiss it.
        new AlertDialog2.AlertDialogBuilder(requireContext())
                .setMessage(getString(R.string.dialog_message_alert_seichinow_camera_camera_disable))
                .setPositiveButton(getString(R.string.button_common_close), (dialog, which) -> {
                    requireActivity().setResult(Activity.RESULT_CANCELED);
                    requireActivity().finish();
                    dialog.dismiss();
                })
                .setCancelable(false)
                .create().show();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Either this callback or openCamera may come first. startPreview does nothing until both
        // the camera and the surface are ready.
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Reattaches and restarts the preview after a format or size change.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
        // Only the preview stops here and the camera stays open. The next surfaceCreated attaches
        // it again.
        if (camera != null) camera.stopPreview();
    }

    public void openCamera() {
        // Calling this while a camera is open does nothing, so at most one camera is held.
        if (camera != null) return;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            showCameraDisabledDialog();
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (mZoomSeekBar != null) {
            // The zoom range comes from the camera: 0 up to getMaxZoom, starting at the current
            // zoom.
            if (params.isZoomSupported()) {
                mZoomSeekBar.setMax(params.getMaxZoom());
                mZoomSeekBar.setProgress(params.getZoom());
            }
            setVisible(mZoomSeekBarArea, params.isZoomSupported());
        }
        startPreview();
        showControls();
    }

    private void startPreview() {
        // Requires both an open camera and a live surface.
        if (camera == null || !surfaceReady) return;
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            // If the display cannot be attached, the camera is released. The next onResume opens
            // it again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared even when no camera was open, so an interrupted capture never blocks the
        // shutter.
        autoFocusListener.isCapturing = false;
    }

    private void switchCamera() {
        // The open camera must be released before the other one can be opened.
        releaseCamera();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    private void showControls() {
        handler.removeCallbacks(hideControlsTask);
        // The parameters are read each time, so the zoom bar follows whichever camera is now open.
        if (camera != null && camera.getParameters().isZoomSupported()) setVisible(mZoomSeekBarArea, true);
        // The opacity bar returns only while the large scene image shows, because the bar sets
        // that image's alpha.
        if (mLargeSceneImage != null && mLargeSceneImage.getVisibility() == View.VISIBLE) setVisible(mOpacitySeekBarArea, true);
        handler.postDelayed(hideControlsTask, 5000);
    }

    private void takePicture() {
        // Presses are ignored while there is no camera or while a capture is running.
        if (camera == null || autoFocusListener.isCapturing) return;
        autoFocusListener.isCapturing = true;
        camera.autoFocus(autoFocusListener);
    }

    /**
     * Saves the photo with the AR image drawn where it shows on the preview, then opens the post
     * screen.
     */
    private void onPictureTaken(byte[] data) {
        // The callback can arrive after the fragment is detached. Then nothing is saved or
        // started, and isCapturing stays set until releaseCamera.
        if (!isAdded()) return;
        // Every shot overwrites this same cache file.
        File file = new File(requireContext().getCacheDir(), "seichi_now_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap photo = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
            if (photo != null && arBitmap != null && mArImageLayout != null
                    && mArImageLayout.getVisibility() == View.VISIBLE && mArImageLayout.getWidth() > 0) {
                // Bitmaps from decodeByteArray are immutable by default, so a mutable ARGB_8888
                // copy is made for the Canvas to draw on.
                photo = photo.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(photo);
                // The preview-to-photo scale comes from widths alone. For example, a
                // 1080-pixel-wide layout and a 4032-pixel-wide photo give a scale of 3.733, and
                // the AR's on-screen matrix is enlarged by that factor about the origin.
                float scale = (float)photo.getWidth() / mArImageLayout.getWidth();
                Matrix matrix = new Matrix(mArImageLayout.getImageMatrix());
                matrix.postScale(scale, scale);
                canvas.drawBitmap(arBitmap, matrix, null);
            }
            if (photo != null) {
                // JPEG at quality 90 out of 100, the copy that goes to the post screen.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // With "save photo location" on in the app settings, the photo is also kept in the
                // device's pictures with its location.
                if (ButaimeguriApplication.getSettingBoolean("save_photo_location", false)) {
                    Location location = null;
                    if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                        // GPS_PROVIDER only labels the Location. With no coordinates, the EXIF
                        // info receives a null location.
                        location = new Location(LocationManager.GPS_PROVIDER);
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                    }
                    BitmapUtils.saveJpegWithExif(requireContext(), photo,
                            MediaStorage.INSTANCE.newPhotoPath(MediaStorage.getPhotoDir()), new ExifLocationInfo(location, null, null));
                }
            } else if (data != null) {
                // If the photo could not be decoded, the camera's bytes are written unchanged,
                // without the AR.
                out.write(data);
            }
        } catch (IOException e) {
            // takePicture stops the preview, so after a write error the preview is restarted and
            // the capture reset, and no post screen opens.
            autoFocusListener.isCapturing = false;
            startPreview();
            return;
        }
        autoFocusListener.isCapturing = false;

        Intent intent = new Intent();
        // The post activity is named by class within this app's own package.
        intent.setClassName(requireActivity().getPackageName(), SeichiNowPostActivity.class.getName());
        intent.putExtra("item_id", spotItemId);
        intent.putExtra("spot_id", spotId);
        intent.putExtra("photo_image", file.getAbsolutePath());
        // The coordinates travel only when both are known.
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            intent.putExtra("gps_latitude", latitude);
            intent.putExtra("gps_longitude", longitude);
        }
        intent.putExtra("used_my_ar_item_ids", usedMyArItemIds);
        intent.putExtra("used_my_ar_title_ids", usedMyArTitleIds);
        // Started from the activity, whose onActivityResult hands the action id on.
        requireActivity().startActivityForResult(intent, REQUEST_POST);
    }

    private void loadMyAr(@NonNull String uri) {
        // Glide.with(this) ties the load to this fragment's lifecycle, and the result is delivered
        // on the main thread.
        Glide.with(this).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                setArBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable android.graphics.drawable.Drawable placeholder) {
            }
        });
    }

    private void setArBitmap(@Nullable Bitmap bitmap) {
        // The only place the frame changes: the drawn photo, the AR layout and the AR button all
        // follow it.
        arBitmap = bitmap;
        if (mArImageLayout != null) mArImageLayout.setImageBitmap(bitmap);
        setVisible(mArButton, bitmap != null);
    }

    private void showScene(boolean shown) {
        // For example, shown with largeScene true displays the large image, its mark and the
        // opacity bar. With largeScene false, the small image and its mark show and the bar is
        // hidden.
        setVisible(mLargeSceneImage, shown && largeScene);
        setVisible(mLargeSceneMark, shown && largeScene);
        setVisible(mSmallSceneImage, shown && !largeScene);
        setVisible(mSmallSceneMark, shown && !largeScene);
        setVisible(mOpacitySeekBarArea, shown && largeScene);
    }

    private static void setVisible(@Nullable View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Nullable
    private static Bitmap decodeFile(@Nullable String path) {
        // A null or empty path returns null without touching the file system.
        if (path == null || path.isEmpty()) return null;
        return BitmapFactory.decodeFile(path);
    }
}
