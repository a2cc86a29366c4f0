package app.util3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * View 操作用のユーティリティクラス。
 *
 * <p>ImageView / TextView の設定、レイアウトサイズ調整など、
 * よくあるビュー操作をまとめたクラス。
 */
public class ViewUtils {

    /**
     * ImageView の Drawable の縦横比に応じて、レイアウトサイズを調整する。
     *
     * @param maxWidth  最大幅
     * @param maxHeight 最大高さ
     * @param imageView 対象の ImageView（null の場合は何もしない）
     */
    public static void fitImageAspect(final int maxWidth, final int maxHeight, final @Nullable ImageView imageView) {
        // All four sizes must be non-zero because both ratios below divide by them. A null view or
        // a missing drawable leaves the layout untouched.
        if (imageView != null && imageView.getDrawable() != null
                && imageView.getDrawable().getIntrinsicWidth() != 0 && imageView.getDrawable().getIntrinsicHeight() != 0
                && maxWidth != 0 && maxHeight != 0
        ) {
            // Both ratios are height over width, so a larger value means taller. A 200x100
            // drawable gives 0.5, and a 1080x1920 area gives about 1.78.
            final float imageRatio = 1.0f * imageView.getDrawable().getIntrinsicHeight() / imageView.getDrawable().getIntrinsicWidth();
            final float screenRatio = 1.0f * maxHeight / maxWidth;

            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (imageRatio > screenRatio) {
                // 縦横差が大きかった場合は高さを最大にあわせる
                layoutParams.width = (int) (1.0f * maxHeight / imageRatio);
                layoutParams.height = maxHeight;
            } else {
                // 縦横差が小さかった場合は幅を最大にあわせる
                layoutParams.width = maxWidth;
                layoutParams.height = (int) (1.0f * maxWidth * imageRatio);
            }
            // Setting the params again makes the view request a new layout. Changing the fields
            // alone does not.
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the width of the default display in pixels, as reported by Display.getSize. A null
     * activity gives 0, and passing that 0 on to fitImageAspect makes it do nothing.
     */
    public static int getScreenWidth(final Activity activity) {
        if (activity == null) {
            return 0;
        }

        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * ImageView にリソースIDの画像を設定する。
     *
     * @param view  対象ImageView（null の場合は何もしない）
     * @param resId 画像リソースID
     * @return 設定した場合 true
     */
    public static boolean setImageResourceIfNotNull(final @Nullable ImageView view, final int resId) {
        if (view == null) {
            return false;
        }
        view.setImageResource(resId);
        return true;
    }

    /**
     * ImageView に Bitmap を設定する。
     *
     * @param view  対象ImageView
     * @param image Bitmap（null の場合はリソースを代替表示）
     * @param resId 代替表示するリソースID
     */
    public static void setImageOrResource(final @NonNull ImageView view, final @Nullable Bitmap image, final @DrawableRes int resId) {
        if (image != null) {
            view.setImageBitmap(image);
        } else {
            view.setImageResource(resId);
        }
    }

    /**
     * TextView に文字列を設定する（null・空文字の場合は何もしない）。
     *
     * @param view TextView（null可）
     * @param text 設定する文字列（null・空文字の場合は何もしない）
     * @return 設定した場合 true
     */
    public static boolean setTextIfNotEmpty(final @Nullable TextView view, final @Nullable String text) {
        // An empty string is treated like null, so the view keeps whatever text it already had.
        if (text != null && !text.isEmpty() && view != null) {
            view.setText(text);
            return true;
        }
        return false;
    }

    /**
     * TextView に文字列を設定し、表示/非表示を制御する。
     *
     * @param view TextView（null可）
     * @param text 設定する文字列（null・空文字の場合は設定しない）
     * @param show true の場合、設定結果に応じて表示状態を設定する
     * @return 設定した場合 true
     */
    public static boolean setTextAndVisibility(final @Nullable TextView view, final @Nullable String text, final boolean show) {
        final boolean result = setTextIfNotEmpty(view, text);
        // When show is false, visibility is left as it is. When show is true, a null or empty text
        // hides the view, so the old text is not left on screen.
        if (show) {
            setVisibleOrGone(view, result);
        }
        return result;
    }

    /**
     * View の表示状態を設定する。
     *
     * @param view    対象View（null の場合は何もしない）
     * @param visible true の場合は表示、false の場合は非表示
     */
    private static void setVisibleOrGone(final @Nullable View view, final boolean visible) {
        // GONE is used rather than INVISIBLE, so the hidden view takes no space in the layout.
        if (view == null) {
            return;
        }
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
