/*
 * Decodes an image file at reduced resolution so it fits a requested size. decodeFile first reads
 * only the image bounds, picks a power-of-two sample size from them, then decodes the pixels with
 * that size, deleting the file when decoding fails.
 */
package app.util3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.FileBitmapDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SampledBitmapLoader extends FileBitmapDecoder {

    private final int reqWidth;
    private final int reqHeight;

    public SampledBitmapLoader(int width, int height) {
        super(null);
        reqWidth = width;
        reqHeight = height;
    }

    // 一番近いinSampleSizeを選択するメソッド
    private int calculateSampleSize(int width, int height, int expectedWidth, int expectedHeight) {
        // -1 for a requested side means unspecified; with both unspecified the image is decoded at
        // full size.
        int inSampleSize = 1;

        if (expectedWidth == -1 && expectedHeight == -1) {
            return inSampleSize;
        }

        // A missing side is derived from the aspect ratio; 4000x3000 with height 300 asked gives
        // width 400.
        if (expectedWidth == -1) {
            expectedWidth = (int) (width * ((float) expectedHeight / (float) height));
        } else if (expectedHeight == -1) {
            expectedHeight = (int) (height * ((float) expectedWidth / (float) width));
        }

        if (height > expectedHeight
                || width > expectedWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > expectedHeight
                    && (halfWidth / inSampleSize) > expectedWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    public @Nullable Bitmap decodeFile(@NonNull File bitmapFile) {
        try {
            BitmapFactory.Options options;

            // A missing path or a directory raises FileNotFoundException, which the catch below
            // rethrows undeclared.
            if (!(bitmapFile.isFile())) {
                throw new FileNotFoundException();
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight
            // are filled in.
            BitmapFactory.decodeFile(bitmapFile.getCanonicalPath(), options);

            // Calculate inSampleSize
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getCanonicalPath(), options);
            // A file that decodes to null is deleted, so the next call reports it as missing.
            if (null == bitmap) {
                // 読み込めないファイルは破棄する
                //noinspection ResultOfMethodCallIgnored
                bitmapFile.delete();
            }

            return bitmap;
        } catch (IOException e) {
            // IOException, including one from getCanonicalPath, reaches the caller unchecked,
            // since the overridden method does not declare it.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
