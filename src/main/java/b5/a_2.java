package b5;

import decoder2.c_2;

import com.google.zxing.NotFoundException;
import com.google.zxing.d_2;
import com.google.zxing.h_2;
import com.google.zxing.i_2;
import com.google.zxing.j_2;
import com.google.zxing.k_2;

import java.util.Map;

import app.barcode.common.b;
import app.barcode.common.e_2;

/**
 * Reads a barcode from a pure (unskewed, unrotated) image and reports it as MAXICODE with no
 * result points.
 */
public final class a_2 implements h_2 {
    private static final k_2[] EMPTY_POINTS = new k_2[0];
    private final c_2 decoder = new c_2();

    // Samples the 30x33 module grid from the barcode's bounding box; odd rows are shifted by half a module.
    private static b extractMatrix(b bitMatrix) {
        try {
            int[] rectangle = bitMatrix.h();

            // With no bounding rectangle there is nothing to sample, so not-found is thrown.
            if (rectangle == null)
                throw NotFoundException.a();

            int left = rectangle[0];
            int top = rectangle[1];

            int width = rectangle[2];
            int height = rectangle[3];

            b bits = new b(30, 33);

            int y;
            for (y = 0; y < 33; y++) {
                // Samples each row at its centre. E.g. height 330, y 0 gives (0 + 165) / 33 = 5
                // pixels below top.
                int iy = (y * height + height / 2) / 33 + top;
                for (int x = 0; x < 30; x++) {
                    // With width 300 and x 0, even rows sample at 150 / 30 = 5 and odd rows at 300
                    // / 30 = 10 past left.
                    int ix = (x * width + width / 2 + (y & 0x1) * width / 2) / 30 + left;
                    if (bitMatrix.e(ix, iy))
                        bits.o(x, y);
                }
            }

            return bits;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public i_2 a(com.google.zxing.c_2 binaryBitmap, Map<d_2, ?> hints) {
        try {
            // Without the PURE_BARCODE hint, every image is rejected as not found.
            if (hints == null || !hints.containsKey(d_2.PURE_BARCODE))
                throw NotFoundException.a();

            b bitMatrix = extractMatrix(binaryBitmap.a());

            e_2 result = decoder.b(bitMatrix, hints);

            i_2 result2 = new i_2(result.h(), result.e(), EMPTY_POINTS, com.google.zxing.a_2.MAXICODE);

            String ecLevel = result.b();
            // The error-correction level is added only when the decoder reported one.
            if (ecLevel != null)
                result2.h(j_2.ERROR_CORRECTION_LEVEL, ecLevel);

            return result2;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
