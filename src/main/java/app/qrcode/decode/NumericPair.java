package app.qrcode.decode;

/**
 * Two digits read in numeric mode and the position after them. A digit of 10 stands for FNC1,
 * which ends the segment.
 */
final class NumericPair {
    private static final int END = 10;

    private final int newPosition;
    private final int firstDigit;
    private final int secondDigit;

    NumericPair(int newPosition, int firstDigit, int secondDigit) {
        this.newPosition = newPosition;
        this.firstDigit = firstDigit;
        this.secondDigit = secondDigit;
    }

    int getNewPosition() {
        return newPosition;
    }

    int getFirstDigit() {
        return firstDigit;
    }

    int getSecondDigit() {
        return secondDigit;
    }

    boolean isFirstDigitEnd() {
        return firstDigit == END;
    }

    boolean isSecondDigitEnd() {
        return secondDigit == END;
    }
}
