/*
 * Forwards an emitter and throwable to ErrorHandler.handle unchanged.
 */
package util;

public final class ErrorReporter {
    public static final void report(Emitter<?> emitter, Throwable throwable) {
        ErrorHandler.handle(emitter, throwable);
    }
}
