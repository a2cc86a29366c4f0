package app.qrcode.decode;

/**
 * Where the decoder stands in the bit stream and which mode it reads in. A new instance starts at
 * position 0 in numeric mode.
 */
final class BitSource {
    private enum Mode { NUMERIC, ALPHA, ISO }

    private int position;
    private Mode mode = Mode.NUMERIC;

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void incrementPosition(int delta) {
        position += delta;
    }

    boolean isAlpha() {
        return mode == Mode.ALPHA;
    }

    boolean isIso() {
        return mode == Mode.ISO;
    }

    void setNumeric() {
        mode = Mode.NUMERIC;
    }

    void setAlpha() {
        mode = Mode.ALPHA;
    }

    void setIso() {
        mode = Mode.ISO;
    }
}
