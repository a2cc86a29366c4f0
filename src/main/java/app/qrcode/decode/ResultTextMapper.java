package app.qrcode.decode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Splits the digits of a general-purpose field into GS1 application identifiers, e.g.
 * "0112345678901231" gives "(01)12345678901231". The identifier table is zxing core's own
 * FieldParser, which the library keeps package-private, so it is reached by reflection.
 */
final class ResultTextMapper {

    private ResultTextMapper() {
    }

    static String parseFields(String rawInformation) {
        try {
            Method parse = Class.forName("com.google.zxing.oned.rss.expanded.decoders.FieldParser")
                    .getDeclaredMethod("parseFieldsInGeneralPurpose", String.class);
            parse.setAccessible(true);
            return (String) parse.invoke(null, rawInformation);
        } catch (InvocationTargetException e) {
            // The parser's NotFoundException (digits that fit no identifier) passes through unchanged.
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
