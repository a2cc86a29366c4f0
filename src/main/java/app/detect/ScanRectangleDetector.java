package app.detect;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import com.google.zxing.common.detector.MathUtils;

/**
 * <p>
 * Detects a candidate barcode-like rectangular region within an image. It
 * starts around the center of the image, increases the size of the candidate
 * region until it finds a white rectangular region. By keeping track of a
 * last-seen variant of a white rectangular area, it draws inwards again
 * until it hits black/white boundaries on all 4 sides of the rectangle.
 * Then it label the corners of the rectangle: top-left, top-right, bottom-left, bottom-right.
 * <p>
 * Simply put, this locates a white rectangular area in the image, possibly 
 * rotated, possibly skewed, with crisp corners. Such a rectangular region
 * will contain most barcodes. This is a fast set of heuristics without
 * exactly aiming to decode anything in the barcode.
 */
public final class ScanRectangleDetector {

  private final BitMatrix image;
  private final int height;
  private final int width;

  private final int left;
  private final int right;
  private final int top;
  private final int bottom;

  public ScanRectangleDetector(BitMatrix image) throws NotFoundException {
    // The default search box is 10 pixels wide, centred on (getWidth() / 2, getHeight() / 2).
    this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
  }

  public ScanRectangleDetector(BitMatrix image,
                               int initSize,
                               int x,
                               int y) throws NotFoundException {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    // Integer halving rounds odd sizes down. With initSize 11 and x = 100 this gives halfsize 5,
    // left 95 and right 105, the same box as initSize 10.
    int halfsize = initSize / 2;
    left = x - halfsize;
    right = x + halfsize;
    top = y - halfsize;
    bottom = y + halfsize;

    // The starting box must lie wholly inside the image. Bottom and right are inclusive pixel
    // indices, so they must stay below height and width.
    if (top < 0 || left < 0 || bottom >= height || right >= width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * <p>
   * Detects a candidate barcode-like rectangular region within an image. It
   * starts around the center of the image, increases the size of the candidate
   * region until it finds a white rectangular region. By keeping track of a
   * last-seen variant of a white rectangular area, it draws inwards again
   * until it hits black/white boundaries on all 4 sides of the rectangle.
   * Then it label the corners of the rectangle: top-left, top-right, bottom-left, bottom-right.
   * 
   * @return {@link ResultPoint}[] describing the corners of the rectangular
   *         region. The first and last points are opposed on the diagonal, as
   *         are the second and third. The first point will be the topmost
   *         point and the last, the bottommost. The second point will be
   *         leftmost and the third, the rightmost
   */
  public ResultPoint[] detect() throws NotFoundException {
    
    // Work on local copies. The final fields keep the starting box, so detect() starts from the
    // same box on every call.
    int left = this.left;
    int right = this.right;
    int top = this.top;
    int bottom = this.bottom;
    
    boolean atLeastOneBlackPointFoundOnRight = false;
    boolean atLeastOneBlackPointFoundOnBottom = false;
    boolean atLeastOneBlackPointFoundOnLeft = false;
    boolean atLeastOneBlackPointFoundOnTop = false;
    
    boolean boundaryReached = false;
    boolean boundariesNotReached = false;
    
    boolean blackPointFoundOnBorder = true;
    // Repeat whole passes while any side moved because of a black pixel, since widening one side
    // lengthens the lines the other sides scan next.
    while (blackPointFoundOnBorder) {
      blackPointFoundOnBorder = false;

      // Move the right border outwards until it is white.
      boolean rightBorderNotWhite = true;
      // Until this side has met a black pixel, it keeps moving outwards even across white lines.
      // After that it stops at the first all-white column. The other three sides follow the same
      // scheme.
      while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) && right < width) {
        rightBorderNotWhite = hasBlackAlong(top, bottom, right, false);
        if (rightBorderNotWhite) {
          right++;
          blackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnRight = true;
        } else if (!atLeastOneBlackPointFoundOnRight) {
          right++;
        }
      }
      // Touching the image edge on any side ends the search, and detect() then throws.
      if (right >= width) {
        boundaryReached = true;
        break;
      }

      // Move the bottom border outwards until it is white.
      boolean bottomBorderNotWhite = true;
      while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) && bottom < height) {
        bottomBorderNotWhite = hasBlackAlong(left, right, bottom, true);
        if (bottomBorderNotWhite) {
          bottom++;
          blackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnBottom = true;
        } else if (!atLeastOneBlackPointFoundOnBottom) {
          bottom++;
        }
      }
      if (bottom >= height) {
        boundaryReached = true;
        break;
      }

      // Move the left border outwards until it is white.
      boolean leftBorderNotWhite = true;
      while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
        leftBorderNotWhite = hasBlackAlong(top, bottom, left, false);
        if (leftBorderNotWhite) {
          left--;
          blackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnLeft = true;
        } else if (!atLeastOneBlackPointFoundOnLeft) {
          left--;
        }
      }
      if (left < 0) {
        boundaryReached = true;
        break;
      }

      // Move the top border outwards until it is white.
      boolean topBorderNotWhite = true;
      while ((topBorderNotWhite || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
        topBorderNotWhite = hasBlackAlong(left, right, top, true);
        if (topBorderNotWhite) {
          top--;
          blackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnTop = true;
        } else if (!atLeastOneBlackPointFoundOnTop) {
          top--;
        }
      }
      if (top < 0) {
        boundaryReached = true;
        break;
      }

      if (blackPointFoundOnBorder) {
        boundariesNotReached = true;
      }
    }

    // Success needs no edge hit and at least one pass that moved a side because of black.
    if (!boundaryReached && boundariesNotReached) {

      // This is the width of the final box, used as the upper bound for the diagonal scan length
      // at every corner.
      int maxSize = right - left;

      ResultPoint z = null;
      // Scan diagonals of growing length i from the bottom-left corner; i = 1 samples from (left,
      // bottom-1) towards (left+1, bottom). The first hit becomes this corner's point.
      for (int i = 1; i < maxSize; i++) {
        z = findBlackPoint(left, bottom - i, left + i, bottom);
        if (z != null) {
          break;
        }
      }

      if (z == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint t = null;
      // go down right
      for (int i = 1; i < maxSize; i++) {
        t = findBlackPoint(left, top + i, left + i, top);
        if (t != null) {
          break;
        }
      }

      if (t == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint x = null;
      // go down left
      for (int i = 1; i < maxSize; i++) {
        x = findBlackPoint(right, top + i, right - i, top);
        if (x != null) {
          break;
        }
      }

      if (x == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint y = null;
      // go up left
      for (int i = 1; i < maxSize; i++) {
        y = findBlackPoint(right, bottom - i, right - i, bottom);
        if (y != null) {
          break;
        }
      }

      if (y == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      // The arguments are, in order, the results of the bottom-right, bottom-left, top-right and
      // top-left searches.
      return expandCorners(y, z, x, t);

    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * Both range ends are inclusive. When horizontal is true, x walks along row otherDimension; when
   * false, y walks along column otherDimension.
   */
  private boolean hasBlackAlong(int startOfRange, int endOfRange, int otherDimension, boolean horizontal) {
    if (horizontal) {
      for (int x = startOfRange; x <= endOfRange; x++) {
        if (image.get(x, otherDimension)) {
          return true;
        }
      }
    } else {
      for (int y = startOfRange; y <= endOfRange; y++) {
        if (image.get(otherDimension, y)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Takes dist evenly spaced samples starting at the start point; the end point itself (i = dist)
   * is never sampled. Returns the first point where image.get is true, or null.
   */
  private ResultPoint findBlackPoint(float startX, float startY, float endX, float endY) {

    int dist = MathUtils.round(MathUtils.distance(startX, startY, endX, endY));
    float xStep = (endX - startX) / dist;
    float yStep = (endY - startY) / dist;

    for (int i = 0; i < dist; i++) {
      int x = MathUtils.round(startX + i * xStep);
      int y = MathUtils.round(startY + i * yStep);
      if (image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }
    
    return null;
  }

  /**
   * Every point moves one pixel on both axes. The sign pattern depends on whether the bottom-right
   * search point lies left of half the width; for example, width 200 and yx 90 select the first
   * array.
   */
  private ResultPoint[] expandCorners(ResultPoint y, ResultPoint z, ResultPoint x, ResultPoint t) {

    float yx = y.getX();
    float yy = y.getY();
    float zx = z.getX();
    float zy = z.getY();
    float xx = x.getX();
    float xy = x.getY();
    float tx = t.getX();
    float ty = t.getY();

    if (yx < (float)width / 2.0f) {
      return new ResultPoint[] { new ResultPoint(tx - 1, ty + 1), new ResultPoint(zx + 1, zy + 1), new ResultPoint(xx - 1, xy - 1), new ResultPoint(yx + 1, yy - 1) };
    } else {
      return new ResultPoint[] { new ResultPoint(tx + 1, ty + 1), new ResultPoint(zx + 1, zy - 1), new ResultPoint(xx - 1, xy + 1), new ResultPoint(yx - 1, yy - 1) };
    }
  }
}
