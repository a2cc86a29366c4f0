/*
 * Reads a MaxiCode symbol with ZXing, but only from images that hold just the barcode. decode
 * requires the PURE_BARCODE hint, samples the black matrix into a 30x33 module grid and passes
 * that grid to Decoder2. The text and raw bytes become a MAXICODE Result with no points, plus the
 * error-correction level as metadata when one is given. Every failure, checked or not, leaves
 * through rethrow.
 */
package b5;

import decoder2.Decoder2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

public final class a_2 implements Reader {
    private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];
    private final Decoder2 decoder = new Decoder2();

    // Samples the 30x33 module grid from the barcode's bounding box; odd rows are shifted by half a module.
    private static BitMatrix extractMatrix(BitMatrix bitMatrix) {
        try {
            int[] rectangle = bitMatrix.getEnclosingRectangle();

            // getEnclosingRectangle gives null when no pixel is set, as in a blank image.
            if (rectangle == null)
                throw NotFoundException.getNotFoundInstance();

            int left = rectangle[0];
            int top = rectangle[1];

            int width = rectangle[2];
            int height = rectangle[3];

            BitMatrix bits = new BitMatrix(30, 33);

            int y;
            for (y = 0; y < 33; y++) {
                // Samples the centre of each row band. For example, with height 66, top 10 and y
                // 2: (132+33)/33+10 = 15, inside the third two-pixel row.
                int iy = (y * height + height / 2) / 33 + top;
                for (int x = 0; x < 30; x++) {
                    // For example, with width 60, left 0 and x 0: even rows sample (0+30)/30 = 1,
                    // while odd rows sample (0+30+30)/30 = 2.
                    int ix = (x * width + width / 2 + (y & 0x1) * width / 2) / 30 + left;
                    if (bitMatrix.get(ix, iy))
                        bits.set(x, y);
                }
            }

            return bits;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Result decode(BinaryBitmap binaryBitmap) {
        return decode(binaryBitmap, null);
    }

    @Override
    public Result decode(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> hints) {
        try {
            // Extraction assumes the symbol fills its enclosing rectangle, so a null hint map or
            // one without this key fails as not found.
            if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE))
                throw NotFoundException.getNotFoundInstance();

            BitMatrix bitMatrix = extractMatrix(binaryBitmap.getBlackMatrix());

            DecoderResult result = decoder.decode(bitMatrix, hints);

            Result result2 = new Result(result.getText(), result.getRawBytes(), EMPTY_POINTS, BarcodeFormat.MAXICODE);

            String ecLevel = result.getECLevel();
            if (ecLevel != null)
                result2.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);

            return result2;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void reset() {
        // The reader keeps no state between calls.
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
