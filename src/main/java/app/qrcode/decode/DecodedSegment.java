package app.qrcode.decode;

/**
 * The text of one segment, the position after it and, when a numeric pair was cut by FNC1, the
 * digit carried over to the next segment.
 */
final class DecodedSegment {
    private final int newPosition;
    private final String text;
    private final int remainingValue;
    private final boolean remaining;

    DecodedSegment(int newPosition, String text) {
        this.newPosition = newPosition;
        this.text = text;
        this.remainingValue = 0;
        this.remaining = false;
    }

    DecodedSegment(int newPosition, String text, int remainingValue) {
        this.newPosition = newPosition;
        this.text = text;
        this.remainingValue = remainingValue;
        this.remaining = true;
    }

    int getNewPosition() {
        return newPosition;
    }

    String getText() {
        return text;
    }

    boolean hasRemainingValue() {
        return remaining;
    }

    int getRemainingValue() {
        return remainingValue;
    }
}
