/*
 * Shows an image through a shared transform Matrix and keeps a bounding-box overlay aligned with
 * the drawn image. The overlay follows the image's scaled size plus padding, its rotation and its
 * position. setImageBitmap and setImageMatrix both end in updateBoundingBox, which reads the
 * scale, rotation and translation back out of the matrix and applies them to the box view. The
 * child views are bound when the layout is built, unbound on detach and bound again on the next
 * attach.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import jp.quameto.anitrip.R;

/**
 * Image layout based on ImageView with bounding box
 *
 * The function of this layout is to ensure that the image fits the view, and the bounding box is displayed within the bounds of the image.
 */
public class ArImageLayout extends FrameLayout {
    /**
     * A Matrix is 3x3, so getValues fills nine floats.
     */
    private static final int MATRIX_SIZE = 9;

    @BindView(R.id.arImageView)
    ImageView mImageView;
    @BindView(R.id.boundingBoxParentLayout)
    FrameLayout mBoundingBoxParentLayout;
    @BindView(R.id.boundingBoxLayout)
    RelativeLayout mBoundingBox;

    private final Context context;
    private Matrix imageMatrix;
    private Unbinder unbinder;

    public ArImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // setup view
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_ar_with_bounding_box, this, false);
        // Binds against the inflated view before it is added, so the fields are ready for the
        // pivot and matrix calls below.
        this.unbinder = ButterKnife.bind(this, view);

        // A top-left pivot makes setRotation turn the box about its top-left corner. That corner
        // is placed where the matrix maps the image's origin, and the matrix rotates the image
        // about that same point.
        mBoundingBox.setPivotX(0);
        mBoundingBox.setPivotY(0);
        imageMatrix  = new Matrix();
        mImageView.setImageMatrix(imageMatrix);
        // The layout was inflated without attaching to this view, so it is added here after setup.
        addView(view);
    }

    /**
     * Customize image by <code>Matrix</code> fits the inner <code>ImageView</code>
     * @param targetMatrix Matrix to apply
     * @param bitmap Bitmap for apply
     */
    private void applyBitmapFit(@NonNull final Matrix targetMatrix, @NonNull final Bitmap bitmap) {
        // Reads the size of the current drawable, which is the old image. This is why
        // setImageBitmap must call this before swapping the bitmap.
        final float w = mImageView.getDrawable().getIntrinsicWidth();
        final float h = mImageView.getDrawable().getIntrinsicHeight();
        // Scales the new bitmap so its longer side matches the old image's longer side.
        final float s = Math.max(w, h) / Math.max(bitmap.getWidth(), bitmap.getHeight());

        final Matrix fitForView = new Matrix();
        fitForView.postScale(s, s);
        // Centres the scaled bitmap in the old image's area. For example, an old image of 1000x800
        // and a new bitmap of 500x250 give s = 2, a scaled size of 1000x500 and an offset of (0,
        // 150).
        fitForView.postTranslate((w - bitmap.getWidth() * s) / 2.0f, (h - bitmap.getHeight() * s) / 2.0f);
        // preConcat applies the fit in image space before the existing transform, so the new
        // bitmap keeps the current pan, zoom and rotation.
        targetMatrix.preConcat(fitForView);
    }

    private float getRotationDegrees(@NonNull final Matrix matrix) {
        float values[] = new float[MATRIX_SIZE];
        matrix.getValues(values);
        // For a rotation of θ with uniform scale s, MSCALE_X is s·cosθ and MSKEW_X is -s·sinθ.
        // atan2 therefore yields -θ, which is negated. For example, 30° gives atan2(-0.5s, 0.866s)
        // = -30°, which becomes 30.
        final float degree = -(float) Math.toDegrees((float) Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
        return degree;
    }

    private boolean hasValidDrawable(@NonNull final ImageView imageView) {
        // Drawables without a real size report an intrinsic width or height of -1, and such sizes
        // cannot be scaled.
        return imageView.getDrawable() != null
                && imageView.getDrawable().getIntrinsicWidth() > 0
                && imageView.getDrawable().getIntrinsicHeight() > 0;
    }

    /**
     * Update the position of bounding box
     * @param currentImageMatrix Image matrix
     */
    private void updateBoundingBox(@NonNull final Matrix currentImageMatrix) {
        if (!hasValidDrawable(mImageView)) {
            // Cannot scale until an image is set
            return;
        }

        final float[] values = new float[MATRIX_SIZE];
        currentImageMatrix.getValues(values);

        final int boxPadding = context.getResources().getDimensionPixelSize(R.dimen.bounding_box_padding);

        // mapRadius(0) is 0, and for scale combined with rotation mapRadius(1) is the scale
        // factor. A matrix scaling by 2 and turning by 45° thus gives 2.
        float scaleFactor = currentImageMatrix.mapRadius(1) - currentImageMatrix.mapRadius(0);
        float absWidth = mImageView.getDrawable().getIntrinsicWidth() * scaleFactor;
        float absHeight = mImageView.getDrawable().getIntrinsicHeight() * scaleFactor;

        // Apply scaling
        ViewGroup.LayoutParams layoutParams = mBoundingBox.getLayoutParams();
        // Adds the whole padding to each dimension, so the box reaches half the padding past the
        // image on every side.
        layoutParams.width = (int) absWidth + boxPadding;
        layoutParams.height = (int) absHeight + boxPadding;
        mBoundingBox.setLayoutParams(layoutParams);

        // Apply rotation
        float rotationDegree = getRotationDegrees(currentImageMatrix);
        mBoundingBox.setRotation(rotationDegree);

        // Apply translation
        final float adjustedTx = (float) Math.sin(Math.toRadians(rotationDegree)) - (float) Math.cos(Math.toRadians(rotationDegree));
        final float adjustedTy = (float) -Math.sin(Math.toRadians(rotationDegree)) - (float) Math.cos(Math.toRadians(rotationDegree));

        // Moves the box's corner by half the padding up and left along its own rotated axes:
        // (-p/2, -p/2) turned by θ. At θ = 0 both factors are -1, so the box starts p/2 left of
        // and p/2 above the image's mapped origin.
        mBoundingBox.setX(values[Matrix.MTRANS_X] + adjustedTx * (boxPadding / 2.0f));
        mBoundingBox.setY(values[Matrix.MTRANS_Y] + adjustedTy * (boxPadding / 2.0f));
    }

    public void animateBoundingBox(@NonNull final Animation animation) {
        // Runs on the box's parent layout, the same view that setBoundingBoxVisibility shows and
        // hides.
        mBoundingBoxParentLayout.startAnimation(animation);
    }

    @NonNull
    public Matrix getImageMatrix() {
        return imageMatrix;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinds only when an earlier detach cleared the fields. On the first attach the binding
        // made in the constructor still holds.
        if (mImageView == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After this the bound views are null until onAttachedToWindow binds them again. Only
        // setBoundingBoxVisibility checks for that.
        unbinder.unbind();

        super.onDetachedFromWindow();
    }

    public void setBoundingBoxVisibility(final int visibility) {
        // Null while detached, so calls between detach and attach do nothing.
        if (mBoundingBoxParentLayout == null) {
            return;
        }

        mBoundingBoxParentLayout.setVisibility(visibility);
    }

    public void setImageBitmap(@Nullable final Bitmap bitmap) {
        // A null bitmap clears the image but leaves the matrix and the box as they were.
        if (bitmap == null) {
            mImageView.setImageBitmap(null);
        } else if (!hasValidDrawable(mImageView)) {
            mImageView.setImageBitmap(bitmap);
            updateBoundingBox(this.imageMatrix);
        } else {
            // This must run before setImageBitmap, because the fit reads the old drawable's size.
            applyBitmapFit(imageMatrix, bitmap);

            mImageView.setImageBitmap(bitmap);
            // Set again so the image view picks up the matrix that applyBitmapFit just changed.
            mImageView.setImageMatrix(this.imageMatrix);
            updateBoundingBox(this.imageMatrix);
        }
    }

    public void setImageMatrix(@NonNull final Matrix imageMatrix) {
        // Replaces the stored matrix with the caller's object. getImageMatrix returns this object,
        // and later bitmap fits change it.
        this.imageMatrix = imageMatrix;
        mImageView.setImageMatrix(imageMatrix);
        updateBoundingBox(this.imageMatrix);
    }
}
