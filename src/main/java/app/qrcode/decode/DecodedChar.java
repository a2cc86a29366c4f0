package app.qrcode.decode;

/**
 * One character read in alphanumeric or ISO mode and the position after it. '$' stands for FNC1,
 * which ends the segment.
 */
final class DecodedChar {
    private final int newPosition;
    private final char value;

    DecodedChar(int newPosition, char value) {
        this.newPosition = newPosition;
        this.value = value;
    }

    int getNewPosition() {
        return newPosition;
    }

    char getValue() {
        return value;
    }

    boolean isEndChar() {
        return value == '$';
    }
}
