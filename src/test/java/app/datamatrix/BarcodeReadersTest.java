/*
 * Feeds the app's barcode code with images built inside each test and checks what comes out. The
 * image helper pads a BitMatrix with a white quiet zone and binarizes it. The Data Matrix and
 * PDF417 symbols are drawn by zxing's writers, while the MaxiCode symbol, the GS1 bit stream and
 * the black square are built by hand. Several tests compare the app's detectors with zxing's own
 * on the same input. Package-private and private members are reached by reflection.
 */
package app.datamatrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.detect.ScanRectangleDetector;
import b5.a_2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.detector.WhiteRectangleDetector;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import org.junit.Test;
import scanner.DetectionResult;
import scanner.PatternDetector;

/** J34: each barcode reader of the tree on input made here (by zxing's writers or by hand). */
public class BarcodeReadersTest {
  /**
   * PURE_BARCODE tells a reader that the image holds only the symbol, upright, so it may skip
   * locating it; the Data Matrix test decodes the same image both with and without it.
   */
  private static final Map<DecodeHintType, ?> PURE = Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

  /** The matrix as a black-on-white image with a 10-pixel quiet zone. */
  private static BinaryBitmap image(BitMatrix m) {
    // 10 pixels are added on each side, so a 120x120 matrix becomes a 140x140 image.
    int w = m.getWidth() + 20, h = m.getHeight() + 20;
    int[] pixels = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        boolean black = x >= 10 && y >= 10 && x < w - 10 && y < h - 10 && m.get(x - 10, y - 10);
        pixels[y * w + x] = black ? 0xFF000000 : 0xFFFFFFFF;
      }
    }
    // RGBLuminanceSource turns the ARGB pixels to grey, and HybridBinarizer thresholds them back
    // to black and white.
    return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
  }

  @Test
  public void dataMatrixReaderDecodesWriterImage() throws Exception {
    BinaryBitmap image =
        image(new DataMatrixWriter().encode("J34 Data Matrix", BarcodeFormat.DATA_MATRIX, 120, 120));
    assertEquals("J34 Data Matrix", new DataMatrixReader().decode(image, PURE).getText());
    assertEquals("J34 Data Matrix", new DataMatrixReader().decode(image).getText());
  }

  @Test
  public void maxiCodeReaderDecodesPureSymbol() throws Exception {
    // Mode 4 symbol: codeword 0 is the mode, then 93 code set A characters (A-Z = 1-26, space 32,
    // pad 33) in codewords 1-9 and 20-103, Reed-Solomon over GF(64) as the decoder checks it.
    String text = "HELLO MAXICODE";
    // Codewords 0-19 form the primary message (10 data, 10 check) and 20-143 the secondary, which
    // is split into two interleaved blocks of 42 data and 20 check codewords each.
    int[] cw = new int[144];
    cw[0] = 4;
    for (int i = 0; i < 93; i++) {
      char c = i < text.length() ? text.charAt(i) : 0;
      // Trace: i=0 is 'H', stored in cw[1] as 8; i=9 is 'I', the first to land in cw[20], as 9;
      // from i=14 the text has run out and 33 pads the rest.
      cw[i < 9 ? i + 1 : i + 11] = c == 0 ? 33 : c == ' ' ? 32 : c - 'A' + 1;
    }
    addEc(cw, 0, 1, 10, 10);
    // The even indices from 20 form one secondary block and the odd indices from 21 the other, so
    // their check codewords land at 104-142 and 105-143.
    addEc(cw, 20, 2, 42, 20);
    addEc(cw, 21, 2, 42, 20);
    cw[3] ^= 0x15;   // two damaged codewords that the decoder's error correction must repair
    cw[40] ^= 0x2A;
    Field layout =   // zxing's module-to-bit layout of the 30x33 grid
        Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
    layout.setAccessible(true);
    // In the drawing below, a BITNR entry of -1 is drawn black, an entry below -1 is left white,
    // and an entry of 0 or more names a codeword bit.
    int[][] bitnr = (int[][]) layout.get(null);
    int m = 6;   // module size in pixels; odd rows sit half a module to the right
    // 31 modules of width leave room for the half-module shift of odd rows: 30 * 6 + 3 = 183 of
    // 186 pixels.
    BitMatrix symbol = new BitMatrix(31 * m, 33 * m);
    for (int y = 0; y < 33; y++) {
      for (int x = 0; x < 30; x++) {
        int bit = bitnr[y][x];
        // Bit n is bit 5 - n%6 of codeword n/6, read most significant first; bit 7, for example,
        // is the 16 bit of cw[1].
        if (bit == -1 || bit >= 0 && (cw[bit / 6] >> (5 - bit % 6) & 1) != 0) {
          symbol.setRegion(x * m + (y & 1) * m / 2, y * m, m, m);
        }
      }
    }
    Result result = new a_2().decode(image(symbol), PURE);
    assertEquals(text, result.getText());
    assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
    // The mode written into cw[0] comes back as the error-correction level.
    assertEquals("4", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
  }

  /** Adds ec Reed-Solomon codewords after data ones, taking every step-th codeword from start. */
  private static void addEc(int[] cw, int start, int step, int data, int ec) {
    // Gathers the strided data codewords into one block, lets the encoder fill its last ec
    // entries, and writes those back at the same stride.
    int[] block = new int[data + ec];
    for (int i = 0; i < data; i++) {
      block[i] = cw[start + i * step];
    }
    new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(block, ec);
    for (int i = data; i < data + ec; i++) {
      cw[start + i * step] = block[i];
    }
  }

  @Test
  public void gs1FieldDecoderReadsNumericAndAlphanumericFields() throws Exception {
    BitArray bits = new BitArray();
    String digits = "011234567890123110";
    for (int i = 0; i < digits.length(); i += 2) {   // two digits in 7 bits: 8 + 11 * d1 + d2
      // The 18 digits give nine 7-bit values; "01", for example, becomes 9 and "12" becomes 21.
      bits.appendBits(8 + 11 * (digits.charAt(i) - '0') + digits.charAt(i + 1) - '0', 7);
    }
    bits.appendBits(0, 4);                             // latch to alphanumeric
    bits.appendBits(32, 6);                            // A
    bits.appendBits(33, 6);                            // B
    bits.appendBits(60, 6);                            // -
    bits.appendBits(6, 5);                             // 1
    bits.appendBits(7, 5);                             // 2
    Constructor<?> decoder =   // package-private class, reached as its package's callers would
        Class.forName("app.qrcode.decode.QrBitStreamDecoder").getDeclaredConstructor(BitArray.class);
    Method decodeText = decoder.getDeclaringClass().getDeclaredMethod("decodeText", StringBuilder.class, int.class);
    decoder.setAccessible(true);
    decodeText.setAccessible(true);
    // AI 01 takes 14 digits, so (10) starts after 12345678901231, and its value runs on into the
    // alphanumeric part.
    assertEquals("(01)12345678901231(10)AB-12",
        decodeText.invoke(decoder.newInstance(bits), new StringBuilder(), 0));
  }

  @Test
  public void scanRectangleDetectorFindsCornersOfBlackSquare() throws Exception {
    BitMatrix matrix = new BitMatrix(100, 100);
    matrix.setRegion(30, 30, 40, 40);
    ResultPoint[] corners = new ScanRectangleDetector(matrix).detect();
    assertArrayEquals(new ResultPoint[] {new ResultPoint(31, 31), new ResultPoint(31, 68),
        new ResultPoint(68, 31), new ResultPoint(68, 68)}, corners);
    // The square covers pixels 30 to 69, yet both detectors must report corners at 31 and 68.
    assertArrayEquals(new WhiteRectangleDetector(matrix).detect(), corners);
  }

  @Test
  public void patternDetectorFindsPdf417GuardPatterns() throws Exception {
    String text = "J34 PDF417 guard patterns";
    BinaryBitmap image = image(new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 400, 200));
    DetectionResult found = PatternDetector.detect(image, null, false);
    ResultPoint[] p = found.getPoints().get(0);
    // The app's detector must find the same first row of points as zxing's Detector on the same
    // image.
    assertArrayEquals(Detector.detect(image, null, false).getPoints().get(0), p);
    int codewordWidth = (int) (p[4].getX() - p[0].getX());   // the start pattern is one codeword wide
    // The start pattern's width is passed as both the minimum and the maximum codeword width.
    assertEquals(text, PDF417ScanningDecoder.decode(found.getBits(), p[4], p[5], p[6], p[7],
        codewordWidth, codewordWidth).getText());
  }
}
