/*
 * Builds Google Maps marker bitmaps for a PinStyle and sets where each marker is anchored.
 * createMarkerIcon sends pin styles to createPinMarker, which scales a given pin image or falls
 * back to a drawable. Other styles go to createBalloonMarker, which draws a background template, a
 * 16:9 center-cropped thumbnail and the pin onto one canvas. Size 0 selects the large dimensions
 * and any other size the small ones. The two background templates are decoded into static fields,
 * each guarded by its own lock, and are then shared by later balloons.
 */
package app.util3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.quameto.anitrip.R;
import marker.PinStyle;

/**
 * 地図上に表示されるマーカーアイコン（ピン）の生成とアンカー設定をまとめたユーティリティクラス。
 *
 * <p>マーカーは背景なしの単体ピンと、サムネイルつき吹き出しスタイルの2種類がある。
 * サイズは {@link PinStyle#getSize()} が 0 の場合は大、1 の場合は小として扱う。
 *
 * <h4>主なメソッド</h4>
 * <ul>
 *   <li>{@link #createMarkerIcon} — 地図マーカー用アイコンを生成</li>
 *   <li>{@link #createBalloonMarker} — サムネイルつき吹き出しスタイルのマーカーを生成</li>
 *   <li>{@link #createPinMarker} — 背景なしの単体ピンアイコンを生成</li>
 *   <li>{@link #setPinAnchor} — スタイルに応じたアンカーポイント設定</li>
 * </ul>
 */
public class MapPinRenderer {

    /**
     * 地図マーカー用アイコンを生成する。
     * ピン種別に応じて {@link #createPinMarker} または {@link #createBalloonMarker} を呼び分ける。
     *
     * @param pinStyle  ピンの種別とサイズ
     * @param resources リソース（ドローカブルのデコードに使用）
     * @param thumbnail サムネイル画像（nullの場合はデフォルト画像）
     * @param pinImage  ピン画像（nullの場合はリソースから生成）
     * @return マーカーアイコン。失敗時は null
     */
    @Nullable
    public static com.google.android.gms.maps.model.BitmapDescriptor createMarkerIcon(
            @NonNull PinStyle pinStyle,
            @NonNull Resources resources,
            @Nullable Bitmap thumbnail,
            @Nullable Bitmap pinImage) {

        if (pinStyle.isPin()) {
            // 1) 背景なしのピンマーカー（アイコンのみ）
            return createPinMarker(pinStyle, resources, pinImage);
        } else {
            // 2) 吹き出しスタイル（サムネイル + ピンを重ねて描画）
            return createBalloonMarker(pinStyle, resources, thumbnail, pinImage);
        }
    }

    /**
     * サムネイルつき吹き出しスタイルのマーカーを生成する。
     *
     * <p>生成手順:
     * <ol>
     *   <li>ピン画像: 引数で指定 → リソースフォールバック</li>
     *   <li>サムネイル: 引数で指定 → デフォルト画像フォールバック</li>
     *   <li>吹き出しテンプレート画像（サムネイル背景）のロード</li>
     *   <li>キャンバスへの描画: 吹き出し背景 → サムネイル（中央クロップ） → ピン画像（下端中央配置）</li>
     * </ol>
     *
     * @param pinStyle  ピンの種別とサイズ
     * @param resources リソース（ドローカブルのデコードに使用）
     * @param thumbnail サムネイル画像（nullの場合はデフォルト画像）
     * @param pinImage  ピン画像（nullの場合はリソースから生成）
     * @return マーカーアイコン。単体ピン種別の場合は null
     */
    @Nullable
    private static com.google.android.gms.maps.model.BitmapDescriptor createBalloonMarker(
            @NonNull PinStyle pinStyle,
            @NonNull Resources resources,
            @Nullable Bitmap thumbnail,
            @Nullable Bitmap pinImage) {

        // A pin style gets null here rather than a bare pin, so this method only ever composes
        // balloons.
        if (pinStyle.isPin()) return null;

        // ----- 1) ピン画像の準備 -----
        Bitmap pinBitmap = null;
        if (pinImage != null) {
            final int width = resources.getDimensionPixelSize(
                    pinStyle.getSize() == 0
                            ? R.dimen.meguri_pin_large_width
                            : R.dimen.meguri_pin_small_width);
            final int height = resources.getDimensionPixelSize(
                    pinStyle.getSize() == 0
                            ? R.dimen.meguri_pin_large_height
                            : R.dimen.meguri_pin_small_height);
            // createScaledBitmap returns the source instance itself when it already has the target
            // size. The copy below therefore gives a separate ARGB_8888 bitmap instead of the
            // caller's own object.
            pinBitmap = Bitmap.createScaledBitmap(pinImage, width, height, true);
            if (pinBitmap == pinImage) {
                // サイズ変更なし → 新しいインスタンスを強制的に作成
                pinBitmap = pinImage.copy(Bitmap.Config.ARGB_8888, true);
            }
        } else {
            // Without a supplied image, the pin comes from the style's drawable. A style with no
            // mapped drawable leaves pinBitmap null, and the balloon is then drawn without a pin.
            Integer drawableId = getPinDrawableRes(pinStyle);
            if (drawableId != null) {
                pinBitmap = BitmapFactory.decodeResource(resources, drawableId);
            }
        }

        // ----- 2) サムネイル画像の準備 -----
        loadThumbnails(resources);
        // A missing thumbnail is replaced with the loading_spot_small drawable, which is decoded
        // again on each such call.
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(resources, R.drawable.loading_spot_small);
        }

        // ----- 3) 吹き出しテンプレートの選択（スレッドセーフなアクセス） -----
        final int balloonWidth;
        final int balloonHeight;
        final int imageMargin;
        final Bitmap bgImage;
        // Size 0 takes the large balloon dimensions and the large template, and any other size
        // takes the small ones. The template is read under the same lock that loadThumbnails
        // writes it with.
        if (pinStyle.getSize() == 0) {
            balloonWidth = resources.getDimensionPixelSize(R.dimen.meguri_balloon_large_width);
            balloonHeight = resources.getDimensionPixelSize(R.dimen.meguri_balloon_large_height);
            imageMargin = resources.getDimensionPixelSize(R.dimen.meguri_balloon_large_margin);
            synchronized (largeThumbnailLock) {
                bgImage = largeThumbnail;
            }
        } else {
            balloonWidth = resources.getDimensionPixelSize(R.dimen.meguri_balloon_small_width);
            balloonHeight = resources.getDimensionPixelSize(R.dimen.meguri_balloon_small_height);
            imageMargin = resources.getDimensionPixelSize(R.dimen.meguri_balloon_small_margin);
            synchronized (smallThumbnailLock) {
                bgImage = smallThumbnail;
            }
        }
        // Only small balloons grow so the pin can hang below. With a balloon height of 100 px and
        // a 40 px pin, the canvas is 120 px and the bottom-aligned pin covers 80 to 120, half
        // outside the balloon. Large balloons keep the balloon height, so the pin sits inside
        // their lower edge.
        final int markerHeight = pinBitmap != null && pinStyle.getSize() == 1
                ? balloonHeight + pinBitmap.getHeight() / 2
                : balloonHeight;
        Bitmap bm = Bitmap.createBitmap(balloonWidth, markerHeight, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bm);

        // ----- 4) 吹き出し背景の描画 -----
        c.drawBitmap(bgImage,
                new Rect(0, 0, bgImage.getWidth(), bgImage.getHeight()),
                new Rect(0, 0, balloonWidth, balloonHeight),
                null);

        // ----- 5) サムネイルの描画（中央クロップ・アスペクト比維持） -----
        c.drawBitmap(thumbnail, getCenterCropRect(thumbnail), getImageRect(imageMargin, balloonWidth), null);

        // ----- 6) ピン画像の描画（キャンバス下端中央にスナップ） -----
        if (pinBitmap != null) {
            // Centers the pin horizontally and aligns its bottom with the canvas bottom. Integer
            // division can leave it half a pixel left of center.
            c.drawBitmap(pinBitmap,
                    bm.getWidth() / 2 - pinBitmap.getWidth() / 2,
                    bm.getHeight() - pinBitmap.getHeight(),
                    null);
        }

        return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * 背景なしの単体ピンマーカーアイコンを生成する。
     * ピン画像のサイズ変更を行い、なければリソースからフォールバック。
     *
     * @param pinStyle  ピンの種別とサイズ（PIN_FACILITY, PIN_QRSCENE_* 等）
     * @param resources リソース
     * @param pinImage  ピン画像（nullの場合はリソースから生成）
     * @return マーカーアイコン。失敗時は null
     */
    @Nullable
    private static com.google.android.gms.maps.model.BitmapDescriptor createPinMarker(
            @NonNull PinStyle pinStyle,
            @NonNull Resources resources,
            @Nullable Bitmap pinImage) {

        // Uses the same large/small pin sizing as the balloon path. If scaling returns the source
        // instance, a copy is handed to the factory instead of the caller's bitmap.
        if (pinImage != null) {
            final int width = resources.getDimensionPixelSize(
                    pinStyle.getSize() == 0
                            ? R.dimen.meguri_pin_large_width
                            : R.dimen.meguri_pin_small_width);
            final int height = resources.getDimensionPixelSize(
                    pinStyle.getSize() == 0
                            ? R.dimen.meguri_pin_large_height
                            : R.dimen.meguri_pin_small_height);
            Bitmap bm = Bitmap.createScaledBitmap(pinImage, width, height, true);
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(
                    bm == pinImage
                            ? pinImage.copy(Bitmap.Config.ARGB_8888, true)
                            : bm);
        } else {
            // Without an image, the drawable is referenced by id, so no bitmap is decoded here. A
            // style with no mapped drawable yields a null icon.
            Integer drawableId = getPinDrawableRes(pinStyle);
            if (drawableId == null) return null;
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(drawableId);
        }
    }

    /**
     * Maps a style to its pin drawable. Each bare pin style and its THUMBNAIL_WITH_ counterpart
     * share one drawable, so a balloon shows the same pin as the bare marker. Any style not listed
     * in the switch returns null.
     */
    private static Integer getPinDrawableRes(PinStyle pinStyle) {
        Integer drawableId = null;
        switch (pinStyle) {
            case PIN_SCENE_NOT_CHECKED_IN:
            case THUMBNAIL_WITH_PIN_SCENE_NOT_CHECKED_IN:
                drawableId = R.drawable.pin_spot;
                break;
            case PIN_SCENE_NOT_CHECKED_IN_SMALL:
            case THUMBNAIL_WITH_PIN_SCENE_NOT_CHECKED_IN_SMALL:
                drawableId = R.drawable.pin_spot_s;
                break;
            case PIN_SCENE_CHECKED_IN:
            case THUMBNAIL_WITH_PIN_SCENE_CHECKED_IN:
                drawableId = R.drawable.pin_spot_v;
                break;
            case PIN_SCENE_CHECKED_IN_SMALL:
            case THUMBNAIL_WITH_PIN_SCENE_CHECKED_IN_SMALL:
                drawableId = R.drawable.pin_spot_visited_s;
                break;
            case PIN_QRSCENE_NOT_CHECKED_IN:
            case THUMBNAIL_WITH_PIN_QRSCENE_NOT_CHECKED_IN:
                drawableId = R.drawable.pin_qrspot;
                break;
            case PIN_QRSCENE_NOT_CHECKED_IN_SMALL:
            case THUMBNAIL_WITH_PIN_QRSCENE_NOT_CHECKED_IN_SMALL:
                drawableId = R.drawable.pin_qrspot_s;
                break;
            case PIN_QRSCENE_CHECKED_IN:
            case THUMBNAIL_WITH_PIN_QRSCENE_CHECKED_IN:
                drawableId = R.drawable.pin_qrspot_v;
                break;
            case PIN_QRSCENE_CHECKED_IN_SMALL:
            case THUMBNAIL_WITH_PIN_QRSCENE_CHECKED_IN_SMALL:
                drawableId = R.drawable.pin_qrspot_v_s;
                break;
            case PIN_FACILITY:
            case THUMBNAIL_WITH_PIN_FACILITY:
                drawableId = R.drawable.pin_shop;
                break;
            case PIN_FACILITY_SMALL:
            case THUMBNAIL_WITH_PIN_FACILITY_SMALL:
                drawableId = R.drawable.pin_shop_s;
                break;
            case PIN_ACTION:
            case THUMBNAIL_WITH_PIN_ACTION:
                drawableId = R.drawable.pin_now;
                break;
            case PIN_ACTION_SMALL:
            case THUMBNAIL_WITH_PIN_ACTION_SMALL:
                drawableId = R.drawable.pin_now_s;
                break;
        }
        return drawableId;
    }

    /**
     * Gives where the thumbnail goes inside the balloon: inset by the margin on left, top and
     * right, with a height that keeps 16:9 for the inner width. With width 200 and margin 10, the
     * inner width is 180 and the height is 180 / (16/9) = 101.25, cast to 101. The rect is then
     * (10, 10, 190, 111).
     */
    private static Rect getImageRect(int imageMargin, int balloonWidth) {
        return new Rect(
                imageMargin + 0, imageMargin + 0,
                balloonWidth - imageMargin + 0, (int)((balloonWidth - imageMargin * 2) / (16f / 9f)) + imageMargin + 0
        );
    }

    /**
     * Crops the largest 16:9 region around the center. For an image wider than 16:9, such as
     * 400x100, the scale is 100/9 (about 11.1) and the crop is about 177.8 wide. Left is
     * (400-177.8)/2 = 111.1 and right is 288.9, cast to 111 and 288, with full height kept.
     * Otherwise, for 100x200, the scale is 6.25 and the crop height 56.25. Top is 71.875 and
     * bottom 128.125, cast to 71 and 128.
     */
    @NonNull
    private static Rect getCenterCropRect(@NonNull final Bitmap image) {
        // ----- 中央クロップ計算（16:9比率に収める） -----
        final float imageX = 0;
        final float imageY = 0;
        final float imageWidth = image.getWidth();
        final float imageHeight = image.getHeight();
        final float imageRatio = 1f * imageWidth / imageHeight;
        final float imageRectRatio = 16f / 9f;
        final float scale;
        final Rect src = new Rect();

        if (imageRatio > imageRectRatio) {
            scale = 1f * imageHeight / 9f;
            src.left = (int)(imageX + (imageWidth - scale * 16) / 2f);
            src.top = (int)(imageY + 0);
            src.right = (int)(imageX + imageWidth - (imageWidth - scale * 16) / 2f);
            src.bottom = (int)(imageY + imageHeight);
        } else {
            scale = 1f * imageWidth / 16f;
            src.left = (int)(imageX + 0);
            src.top = (int)(imageY + (imageHeight - scale * 9) / 2f);
            src.right = (int)(imageX + imageWidth);
            src.bottom = (int)(imageY + imageHeight - (imageHeight - scale * 9) / 2f);
        }
        return src;
    }

    // ----- 吹き出し背景画像のスレッドセーフなロード -----
    // 背景画像は複数スレッドから参照されうるため、初期化・参照ともに対応するロックオブジェクトで保護する。
    @Nullable private static Bitmap largeThumbnail;
    @Nullable private static Bitmap smallThumbnail;
    @NonNull private static final Object largeThumbnailLock = new Object();
    @NonNull private static final Object smallThumbnailLock = new Object();
    /**
     * Decodes each template only while its field is still null, so once it is set, later calls
     * just take the lock and return. Each template has its own lock, so the large and small ones
     * are guarded separately.
     */
    private static void loadThumbnails(@NonNull final Resources resources) {
        synchronized (largeThumbnailLock) {
            if (null == largeThumbnail) {
                largeThumbnail = BitmapFactory.decodeResource(resources, R.drawable.map_thamb_scene_l);
            }
        }
        synchronized (smallThumbnailLock) {
            if (null == smallThumbnail) {
                smallThumbnail = BitmapFactory.decodeResource(resources, R.drawable.map_thamb_scene_s);
            }
        }
    }

    /**
     * ピンの種別とサイズに応じてマーカーのアンカーを設定する。
     *
     * @param markerOptions 設定対象のマーカー
     * @param pinStyle      ピンの種別とサイズ
     */
    public static void setPinAnchor(@NonNull com.google.android.gms.maps.model.Marker markerOptions,
                                          @NonNull PinStyle pinStyle) {
        // The anchor is a fraction of the marker image, with (0,0) at top left and (1,1) at bottom
        // right. Small balloons use 1 - 0.5/3, about 0.833, which puts the map point five sixths
        // of the way down the image. Small bare pins are anchored at their center, and every large
        // marker at bottom center.
        if (pinStyle.getSize() == 1) {
            // 小サイズの場合、単体ピンは中心部、吹き出しは下寄りの位置を始点とする
            if (pinStyle.isPin()) {
                markerOptions.setAnchor(0.5F, 0.5F);
            } else {
                markerOptions.setAnchor(0.5F, 1f - 0.5F / 3);
            }
        } else {
            // 大サイズの場合は、マーカーの下部中央を始点とする
            markerOptions.setAnchor(0.5F, 1);
        }
    }
}
