/*
 * Declares an IOException subtype that is built from a message alone.
 */
package jp.quameto.anitrip.helper;

import java.io.IOException;

public class FatalIOException extends IOException {
    public FatalIOException(String message) {
        super(message);
    }
}
