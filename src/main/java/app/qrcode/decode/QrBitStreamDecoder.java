/*
 * Decodes a row of bits into text, moving between three encodings: numeric digit pairs, a 5- or
 * 6-bit alphanumeric set and a 5-, 7- or 8-bit ISO set. BitSource holds the shared read position
 * and the current mode, and result collects the characters of the segment in progress. decodeText
 * calls decodeSegment repeatedly, which clears result and runs decodeSegments. That loop
 * dispatches on the mode; each mode's decoder either consumes characters or reads a latch pattern
 * that changes the mode.
 */
package app.qrcode.decode;

import com.google.zxing.FormatException;

import com.google.zxing.common.BitArray;

final class QrBitStreamDecoder {
    private final BitArray matrix;
    private final BitSource bits = new BitSource();
    /**
     * Holds the text of the segment being built. decodeSegment clears it and may seed it with a
     * digit carried over from the previous segment.
     */
    private final StringBuilder result = new StringBuilder();

    QrBitStreamDecoder(BitArray row) {
        this.matrix = row;
    }

    /**
     * Example: 5-bit value 5 gives '0' and 14 gives '9'. Otherwise 6 bits are read, where 32 gives
     * 'A' and 57 gives 'Z'. Once isAlphanumericAt is true the 6-bit value lies in 32–62, so the
     * default case isn't reached from decodeAlphanumericSegment.
     */
    private DecodedChar decodeAlphanumericChar(int p) {
        int v = readBitsAt(p, 5);
        if (v == 15) return new DecodedChar(p + 5, '$');
        if (v >= 5 && v < 15) return new DecodedChar(p + 5, (char)(v + '0' - 5));

        v = readBitsAt(p, 6);
        if (v >= 32 && v < 58) return new DecodedChar(p + 6, (char)(v + 33));

        return new DecodedChar(p + 6, switch (v) {
            case 58 -> '*';
            case 59 -> ',';
            case 60 -> '-';
            case 61 -> '.';
            case 62 -> '/';
            default -> throw new IllegalStateException("Decoding invalid alphanumeric value: " + v);
        });
    }

    /**
     * Example: 7-bit value 64 gives 'A', 89 gives 'Z', 90 gives 'a' and 115 gives 'z'. Any other
     * value is read again as 8 bits from the same start, where 232–252 map to punctuation and
     * space. For other values the checked FormatException escapes.
     */
    private DecodedChar decodeIsoChar(int p) throws FormatException {
        int v = readBitsAt(p, 5);
        if (v == 15) return new DecodedChar(p + 5, '$');
        if (v >= 5 && v < 15) return new DecodedChar(p + 5, (char) (v + '0' - 5));

        v = readBitsAt(p, 7);
        if (v >= 64 && v < 90) return new DecodedChar(p + 7, (char) (v + 1));
        if (v >= 90 && v < 116) return new DecodedChar(p + 7, (char) (v + 7));

        return new DecodedChar(p + 8, switch (readBitsAt(p, 8)) {
            case 232 -> '!';
            case 233 -> '"';
            case 234 -> '%';
            case 235 -> '&';
            case 236 -> '\'';
            case 237 -> '(';
            case 238 -> ')';
            case 239 -> '*';
            case 240 -> '+';
            case 241 -> ',';
            case 242 -> '-';
            case 243 -> '.';
            case 244 -> '/';
            case 245 -> ':';
            case 246 -> ';';
            case 247 -> '<';
            case 248 -> '=';
            case 249 -> '>';
            case 250 -> '?';
            case 251 -> '_';
            case 252 -> ' ';
            default -> throw FormatException.getFormatInstance();
        });
    }

    /**
     * Example: 7 bits 0100100 read as 36; minus 8 is 28, which gives digits 2 and 6 (28/11 and
     * 28%11). With fewer than 7 bits left, only 4 are read and the position jumps to the end. A
     * 4-bit value of 0 yields 10 in both slots, and any other value v yields v-1 and 10.
     */
    private NumericPair decodeNumericPair(int p) {
        if (p + 7 > matrix.getSize()) {
            final int v = readBitsAt(p, 4);
            if (v == 0) return new NumericPair(matrix.getSize(), 10, 10);
            return new NumericPair(matrix.getSize(), v - 1, 10);
        }
        final int v = readBitsAt(p, 7) - 8;
        return new NumericPair(p + 7, v / 11, v % 11);
    }

    /**
     * Reads the most significant bit first: bits 1, 0, 1 from p with len 3 give 5.
     */
    static int readBits(BitArray matrix, int p, int len) {
        int result = 0;
        for (int i = 0; i < len; i++) {
            if (matrix.get(p + i)) {
                result |= 1 << (len - i - 1);
            }
        }
        return result;
    }

    /**
     * Three clear bits, which the alphanumeric and ISO decoders treat as a switch to numeric.
     * Fewer than three remaining bits never count.
     */
    private boolean isPadding(int p) {
        if (p + 3 > matrix.getSize()) return false;
        for (int i = p, end = i + 3; i < end; i++) {
            if (matrix.get(i)) return false;
        }
        return true;
    }

    /**
     * Matches 00100, with only bit 2 set. Near the end of the row only the remaining bits are
     * checked, so a single trailing 0 already matches.
     */
    private boolean isAnsiLatch(int p) {
        if (p + 1 > matrix.getSize()) return false;
        for (int i = 0; i < 5 && i + p < matrix.getSize(); i++) {
            if (i == 2) {
                if (!matrix.get(p + 2)) return false;
            } else if (matrix.get(i + p)) return false;
        }
        return true;
    }

    private boolean isTerminator(int p) {
        if (p + 1 > matrix.getSize()) return false;
        for (int i = 0; i < 4 && i + p < matrix.getSize(); i++) {
            if (matrix.get(i + p)) return false;
        }
        return true;
    }

    private boolean isAlphanumericAt(int p) {
        if (p + 5 > matrix.getSize()) return false;
        final int v = readBitsAt(p, 5);
        if (v >= 5 && v < 16) return true;
        if (p + 6 > matrix.getSize()) return false;
        final int v2 = readBitsAt(p, 6);
        return (v2 >= 16 && v2 < 63); // 63 not included
    }

    private boolean isIsoAt(int p) {
        if (p + 5 > matrix.getSize()) return false;
        final int v = readBitsAt(p, 5);
        if (v >= 5 && v < 16) return true;
        if (p + 7 > matrix.getSize()) return false;
        final int v2 = readBitsAt(p, 7);
        if (v2 >= 64 && v2 < 116) return true;
        if (p + 8 > matrix.getSize()) return false;
        final int v3 = readBitsAt(p, 8);
        return v3 >= 232 && v3 < 253; // 253 not included
    }

    /**
     * With fewer than 7 bits left, true when at least 4 remain. Otherwise true when any of the
     * first four bits is set. That keeps the 7-bit value at 8 or more, so decodeNumericPair never
     * gets a negative value.
     */
    private boolean isNumericAt(int p) {
        if (p + 7 > matrix.getSize()) return p + 4 <= matrix.getSize();
        for (int i = p, end = i + 3; i < end; i++) {
            if (matrix.get(i)) return true;
        }
        return matrix.get(p + 3);
    }

    /**
     * Returns a finished step as soon as a decoded character reports isEndChar. When the next bits
     * aren't alphanumeric, it consumes either a 3-bit padding to switch to numeric or a 5-bit
     * latch to switch to ISO. With 5 or fewer bits left, the latch moves the position to the end
     * of the row.
     */
    private SegmentStep decodeAlphanumericSegment() {
        while (isAlphanumericAt(bits.getPosition())) {
            final DecodedChar c = decodeAlphanumericChar(bits.getPosition());
            bits.setPosition(c.getNewPosition());
            if (c.isEndChar()) {
                final DecodedSegment next = new DecodedSegment(bits.getPosition(), result.toString());
                return new SegmentStep(next, true);
            }
            result.append(c.getValue());
        }

        if (isPadding(bits.getPosition())) {
            bits.incrementPosition(3);
            bits.setNumeric();
        } else if (isAnsiLatch(bits.getPosition())) {
            if (bits.getPosition() + 5 < matrix.getSize()) {
                bits.incrementPosition(5);
            } else {
                bits.setPosition(matrix.getSize());
            }
            bits.setIso();
        }

        return new SegmentStep(false);
    }

    /**
     * Stops when a pass consumes nothing or when a decoder finishes a segment. An unfinished last
     * step returns whatever getSegment holds, and decodeSegment checks that result for null.
     */
    private DecodedSegment decodeSegments() {
        SegmentStep current;
        boolean current_closed;
        int end;

        // Keep decoding while the position advances and no segment has finished
        do {
            end = bits.getPosition();

            if (bits.isAlpha()) {
                current = decodeAlphanumericSegment();
                current_closed = current.isFinished();
            } else if (bits.isIso()) {
                current = decodeIsoSegment();
                current_closed = current.isFinished();
            } else {
                current = decodeNumericSegment();
                current_closed = current.isFinished();
            }
        } while (end != bits.getPosition() && !current_closed);

        return current.getSegment();
    }

    /**
     * Mirrors decodeAlphanumericSegment with the ISO test and decoder, and its latch leads back to
     * alphanumeric. The catch forwards the FormatException from decodeIsoChar without this method
     * declaring it.
     */
    private SegmentStep decodeIsoSegment() {
        try {
            while (isIsoAt(bits.getPosition())) {
                final DecodedChar c = decodeIsoChar(bits.getPosition());
                bits.setPosition(c.getNewPosition());
                if (c.isEndChar()) {
                    final DecodedSegment next = new DecodedSegment(bits.getPosition(), result.toString());
                    return new SegmentStep(next, true);
                }
                result.append(c.getValue());
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }

        if (isPadding(bits.getPosition())) {
            bits.incrementPosition(3);
            bits.setNumeric();
        } else if (isAnsiLatch(bits.getPosition())) {
            if (bits.getPosition() + 5 < matrix.getSize()) {
                bits.incrementPosition(5);
            } else {
                bits.setPosition(matrix.getSize());
            }
            bits.setAlpha();
        }

        return new SegmentStep(false);
    }

    /**
     * When isFirstDigitEnd holds, the segment closes at once; the second digit is kept as its
     * remaining value unless isSecondDigitEnd also holds. When only the second is the end, the
     * first digit is appended before closing. A 4-bit terminator switches the mode to
     * alphanumeric.
     */
    private SegmentStep decodeNumericSegment() {
        while (isNumericAt(bits.getPosition())) {
            final NumericPair p = decodeNumericPair(bits.getPosition());
            bits.setPosition(p.getNewPosition());

            if (p.isFirstDigitEnd()) {
                final DecodedSegment next = p.isSecondDigitEnd() ?
                        new DecodedSegment(bits.getPosition(), result.toString()):
                        new DecodedSegment(bits.getPosition(), result.toString(), p.getSecondDigit());
                return new SegmentStep(next, true);
            }
            result.append(p.getFirstDigit());

            if (p.isSecondDigitEnd()) {
                final DecodedSegment next = new DecodedSegment(bits.getPosition(), result.toString());
                return new SegmentStep(next, true);
            }

            result.append(p.getSecondDigit());
        }

        if (isTerminator(bits.getPosition())) {
            bits.setAlpha();
            bits.incrementPosition(4);
        }

        return new SegmentStep(false);
    }

    /**
     * A digit left over from one segment becomes the first text of the next through
     * decodedIsoText. The loop ends, returning everything appended to contentBuffer, once a
     * segment leaves the position unchanged.
     */
    String decodeText(StringBuilder contentBuffer, int currentPos) {
        String decodedIsoText = null;

        while (true) {
            final DecodedSegment segment = decodeSegment(currentPos, decodedIsoText);

            final String partialResult = ResultTextMapper.parseFields(segment.getText());
            if (partialResult != null) {
                contentBuffer.append(partialResult);
            }

            decodedIsoText = segment.hasRemainingValue() ? String.valueOf(segment.getRemainingValue()) : null;

            if (currentPos == segment.getNewPosition()) {
                return contentBuffer.toString();
            }

            currentPos = segment.getNewPosition();
        }

    }

    /**
     * The new position is taken from bits after decoding, so it includes any latch consumed after
     * the last character.
     */
    DecodedSegment decodeSegment(int startPos, String isoText) {
        result.setLength(0);
        if (isoText != null) result.append(isoText);

        bits.setPosition(startPos);
        final DecodedSegment seg = decodeSegments();

        return seg != null && seg.hasRemainingValue() ?
                new DecodedSegment(bits.getPosition(), result.toString(), seg.getRemainingValue()) :
                new DecodedSegment(bits.getPosition(), result.toString());
    }

    int readBitsAt(int p, int len) {
        return readBits(matrix, p, len);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler sees no checked
        // exception while the original throwable propagates unchanged. This method never returns
        // normally.
        throw (T) thrown;
    }
}
