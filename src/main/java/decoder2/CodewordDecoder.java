package decoder2;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns the corrected data codewords of one mode (2 to 5) into text. The code sets are zxing core's
 * own DecodedBitStreamParser, which the library keeps package-private, so it is reached by
 * reflection.
 */
final class CodewordDecoder {

    private CodewordDecoder() {
    }

    static DecoderResult decode(byte[] bytes, int mode) throws FormatException {
        try {
            Method decode = Class.forName("com.google.zxing.maxicode.decoder.DecodedBitStreamParser")
                    .getDeclaredMethod("decode", byte[].class, int.class);
            decode.setAccessible(true);
            return (DecoderResult) decode.invoke(null, bytes, mode);
        } catch (InvocationTargetException e) {
            // The parser's own FormatException passes through unchanged.
            if (e.getCause() instanceof FormatException) {
                throw (FormatException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
