/*
 * Locates two run-length patterns in a binarized image; each is matched along rows and followed
 * downward, and the second is searched from where the first one's top row ends. detect gets the
 * black matrix, calls findCandidates, and retries on a 180-degree rotated copy when nothing is
 * found. findCandidates calls findPatternPoints per search, which calls findCornerPoints once per
 * pattern; that scans rows with scanPattern, which rates each run window with computeVariance.
 */
package scanner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class PatternDetector {

  /**
   * These are the slots in the eight-point array for the four corners that each pattern search
   * returns, in the order top start, top end, bottom start, bottom end.
   */
  private static final int[] horizontalIndices = {0, 4, 1, 5};
  private static final int[] verticalIndices = {6, 2, 7, 3};
  /**
   * Relative run widths, beginning with a set-pixel run and totalling 17 and 18 modules.
   */
  private static final int[] horizontalPattern = {8, 1, 1, 1, 1, 1, 1, 3};
  private static final int[] verticalPattern = {7, 1, 1, 3, 1, 1, 1, 2, 1};

  private static void copyPoints(ResultPoint[] destination, ResultPoint[] source, int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      destination[indices[i]] = source[i];
    }
  }

  /**
   * Without tryHarder only the first hit is kept. With it, each hit restarts the search at its
   * slot 2 point, or at slot 4 when slot 2 is empty. The loop ends at the first search that finds
   * neither slot 0 nor slot 3 without following a hit.
   */
  private static List<ResultPoint[]> findCandidates(boolean tryHarder, BitMatrix matrix) {
    List<ResultPoint[]> foundPatterns = new ArrayList<>();
    boolean found = false;
    int startX = 0;
    int startY = 0;
    int endY = matrix.getHeight();
    for (int y = startY; y < endY; ) {
      ResultPoint[] points = findPatternPoints(matrix, y, startX);
      if (points[0] == null && points[3] == null) {
        if (found) {
          // Continue below the lowest point found so far
          for (ResultPoint[] array : foundPatterns) {
            ResultPoint maxElem = array[1];
            if (null != maxElem) {
              y = Math.max(y, (int) maxElem.getY());
            }
            maxElem = array[3];
            if (null != maxElem) {
              y = Math.max(y, (int) maxElem.getY());
            }
          }
          y += 5;
          startX = 0;
          found = false;
        } else {
          break;
        }
      } else {
        foundPatterns.add(points);
        if (tryHarder) {
          if (points[2] != null) {
            startX = (int) points[2].getX();
            y = (int) points[2].getY();
          } else {
            startX = (int) points[4].getX();
            y = (int) points[4].getY();
          }
          found = true;
        } else {
          break;
        }
      }
    }
    return foundPatterns;
  }

  /**
   * Points are in the coordinates of the returned matrix, which is the rotated copy when the retry
   * ran, and the list may still be empty.
   */
  public static DetectionResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean tryHarder)
      throws NotFoundException {

    BitMatrix matrix = image.getBlackMatrix();
    List<ResultPoint[]> rows = findCandidates(tryHarder, matrix);
    if (rows.isEmpty()) {
      matrix = matrix.clone();
      matrix.rotate180();
      rows = findCandidates(tryHarder, matrix);
    }
    return new DetectionResult(matrix, rows);
  }

  /**
   * Returns the {start, end} columns of the first window of consecutive runs in the proportions of
   * pattern, or null, using padding as the counters. Backing up over set pixels first lets a run
   * that begins just left of column be counted whole.
   */
  private static int[] scanPattern(BitMatrix matrix, int column, int row, int dimension, boolean color,
                                   int[] pattern, int[] padding) {
    int[] counters = padding;
    Arrays.fill(counters, 0, counters.length, 0);
    int patternIndex = 0;
    int x = column;
    // Step back over at most three set pixels left of the start column
    while (matrix.get(x, row) && x > 0 && patternIndex < 3) {
      patternIndex++;
      x--;
    }
    patternIndex = 0;
    int patternLength = pattern.length;
    boolean isWhite = color;
    int i = x;
    for (; i < dimension; i++) {
      if (matrix.get(i, row) != isWhite) {
        counters[patternIndex]++;
      } else {
        // On a failed window it slides by two runs: x skips the first two widths, the counters
        // shift left by two, and the current pixel opens the second-last run.
        if (patternIndex == patternLength - 1) {
          if (computeVariance(counters, pattern, 0.8f) < 0.42f) {
            return new int[]{x, i};
          }
          x += counters[0] + counters[1];
          int length = patternIndex - 1;
          System.arraycopy(counters, 2, counters, 0, length);
          counters[length] = 0;
          counters[patternIndex] = 0;
          patternIndex--;
        } else {
          patternIndex++;
        }
        counters[patternIndex] = 1;
        isWhite = !isWhite;
      }
    }
    if (patternIndex == patternLength - 1) {
      if (computeVariance(counters, pattern, 0.8f) < 0.42f) {
        return new int[]{x, i - 1};
      }
    }
    return null;
  }

  /**
   * x counts rows here. Rows from row are probed every five, and the first hit is walked up to its
   * top. Lower rows then count as matches only while both ends stay within 4 pixels of the last
   * match, and up to 26 consecutive misses are tolerated.
   */
  private static ResultPoint[] findCornerPoints(BitMatrix matrix, int length, int dimension, int row,
                                                int column, int[] pattern) {
    ResultPoint[] points = new ResultPoint[4];
    int patternLength = pattern.length;
    int[] counters = new int[patternLength];
    boolean foundPattern = false;
    int[] first = null;
    int[] last = null;
    int x = row;
    for (; x < length; x += 5) {
      int[] range = scanPattern(matrix, column, x, dimension, false, pattern, counters);
      if (range != null) {
        foundPattern = true;
        first = range;
        // Move up to the first row that still contains the pattern
        while (x > 0) {
          x--;
          range = scanPattern(matrix, column, x, dimension, false, pattern, counters);
          if (range != null) {
            first = range;
          } else {
            x++;
            break;
          }
        }
        points[0] = new ResultPoint(first[0], x);
        points[1] = new ResultPoint(first[1], x);
        break;
      }
    }
    int y = x + 1;
    if (foundPattern) {
      last = first;
      int down = 0;
      // Follow the pattern downwards, tolerating a few missed rows
      while (y < length) {
        int[] range = scanPattern(matrix, last[0], y, dimension, false, pattern, counters);
        if (range != null && Math.abs(last[0] - range[0]) < 5 && Math.abs(last[1] - range[1]) < 5) {
          last = range;
          down = 0;
        } else {
          if (down > 25) {
            break;
          }
          down++;
        }
        y++;
      }
      // Backs up to the last matched row; for example, a hit at row 100 followed by misses up to
      // row 127 leaves down at 26, and 127 - 27 = 100.
      y -= down + 1;
      points[2] = new ResultPoint(last[0], y);
      points[3] = new ResultPoint(last[1], y);
    }
    // Matches spanning fewer than ten rows are dropped.
    if (y - x < 10) {
      Arrays.fill(points, null);
    }
    return points;
  }

  /**
   * beginMatrix is used as the start row and endMatrix as the start column.
   */
  private static ResultPoint[] findPatternPoints(BitMatrix matrix, int beginMatrix, int endMatrix) {
    int length = matrix.getHeight();
    int dimension = matrix.getWidth();
    ResultPoint[] points = new ResultPoint[8];
    ResultPoint[] corners = findCornerPoints(matrix, length, dimension, beginMatrix, endMatrix, horizontalPattern);
    copyPoints(points, corners, horizontalIndices);

    if (points[4] != null) {
      endMatrix = (int) points[4].getX();
      beginMatrix = (int) points[4].getY();
    }
    corners = findCornerPoints(matrix, length, dimension, beginMatrix, endMatrix, verticalPattern);
    copyPoints(points, corners, verticalIndices);
    return points;
  }

  /**
   * Returns the mean absolute deviation per pixel from the pattern scaled to the runs' total. It
   * returns infinity if that total is below the pattern's or if one run is off by more than
   * mixVariance modules. For example, {17,2,2,2,2,2,2,5} against the horizontal pattern gives
   * module 2 and 2/34 ≈ 0.06, under 0.42.
   */
  private static float computeVariance(int[] patternPosition, int[] pattern,
                                       float mixVariance) {
    int length = patternPosition.length;
    int lengthCnt = 0;
    int lengthPattern = 0;
    for (int i = 0; i < length; i++) {
      lengthCnt += patternPosition[i];
      lengthPattern += pattern[i];
    }
    if (lengthCnt < lengthPattern) {
      return Float.POSITIVE_INFINITY;
    }
    float module = (float) lengthCnt / lengthPattern;
    float mixthAreaModule = mixVariance * module;
    float averageModule = 0.0f;
    for (int i = 0; i < length; i++) {
      int counter = patternPosition[i];
      float scaledPattern = pattern[i] * module;
      float count = counter;
      float variance;
      if (count > scaledPattern) {
        variance = (count - scaledPattern);
      } else {
        variance = (scaledPattern - count);
      }
      if (variance > mixthAreaModule) {
        return Float.POSITIVE_INFINITY;
      }
      averageModule += variance;
    }
    return averageModule / lengthCnt;
  }

}
