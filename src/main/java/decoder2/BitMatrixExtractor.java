package decoder2;

import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reads the 144 codewords out of the 30x33 module grid. The module-to-bit layout is zxing core's
 * own BitMatrixParser, which the library keeps package-private, so it is reached by reflection.
 */
final class BitMatrixExtractor {

    private final Object parser;

    BitMatrixExtractor(BitMatrix bitMatrix) {
        try {
            Constructor<?> constructor = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser")
                    .getDeclaredConstructor(BitMatrix.class);
            constructor.setAccessible(true);
            parser = constructor.newInstance(bitMatrix);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] extract() {
        try {
            Method readCodewords = parser.getClass().getDeclaredMethod("readCodewords");
            readCodewords.setAccessible(true);
            return (byte[]) readCodewords.invoke(parser);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
