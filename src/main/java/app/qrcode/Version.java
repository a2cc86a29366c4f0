/*
 * Fixed table of symbol versions, each giving the full matrix width and height, the data region
 * size and the error-correction block layout. getVersionForDimensions finds the entry whose width
 * and height both match exactly, throwing FormatException for odd or unknown sizes. Since the
 * constructor and table are private, that lookup is the only way to obtain a Version. Each entry
 * computes its total codeword count once, from its block groups, when the table is built at class
 * initialization.
 */
package app.qrcode;

import com.google.zxing.FormatException;

public final class Version {
  /**
   * Built once at class initialization; holds 30 entries, numbered 1 to 30 in order.
   */
  private static final Version[] VERSIONS = buildVersions();

  private final int versionNumber;
  private final int width;
  private final int height;
  private final int dataWidth;
  private final int dataHeight;
  private final ECBlocks ecBlocks;
  private final int totalCodewords;

  private Version(int versionNumber,
                  int width,
                  int height,
                  int dataWidth,
                  int dataHeight,
                  ECBlocks ecBlocks) {
    this.versionNumber = versionNumber;
    this.width = width;
    this.height = height;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.ecBlocks = ecBlocks;

    // Each group adds count × (data codewords + EC codewords per block); version 1 gives 1 × (3 +
    // 5) = 8, and version 24 gives 8 × (156 + 62) + 2 × (155 + 62) = 1744 + 434 = 2178.
    int total = 0;
    int ecCodewords = ecBlocks.getECCodewordsPerBlock();
    ECBlock[] ecbArray = ecBlocks.getECBlocks();
    for (ECBlock ecBlock : ecbArray) {
      total += ecBlock.getCount() * (ecBlock.getDataCodewords() + ecCodewords);
    }
    this.totalCodewords = total;
  }

  private static Version[] buildVersions() {
    // Entries 1 to 24 are square; entries 25 to 30 have a width smaller than their height.
    return new Version[] {
        new Version(1, 10, 10, 8, 8,
            new ECBlocks(5, new ECBlock(1, 3))),
        new Version(2, 12, 12, 10, 10,
            new ECBlocks(7, new ECBlock(1, 5))),
        new Version(3, 14, 14, 12, 12,
            new ECBlocks(10, new ECBlock(1, 8))),
        new Version(4, 16, 16, 14, 14,
            new ECBlocks(12, new ECBlock(1, 12))),
        new Version(5, 18, 18, 16, 16,
            new ECBlocks(14, new ECBlock(1, 18))),
        new Version(6, 20, 20, 18, 18,
            new ECBlocks(18, new ECBlock(1, 22))),
        new Version(7, 22, 22, 20, 20,
            new ECBlocks(20, new ECBlock(1, 30))),
        new Version(8, 24, 24, 22, 22,
            new ECBlocks(24, new ECBlock(1, 36))),
        new Version(9, 26, 26, 24, 24,
            new ECBlocks(28, new ECBlock(1, 44))),
        new Version(10, 32, 32, 14, 14,
            new ECBlocks(36, new ECBlock(1, 62))),
        new Version(11, 36, 36, 16, 16,
            new ECBlocks(42, new ECBlock(1, 86))),
        new Version(12, 40, 40, 18, 18,
            new ECBlocks(48, new ECBlock(1, 114))),
        new Version(13, 44, 44, 20, 20,
            new ECBlocks(56, new ECBlock(1, 144))),
        new Version(14, 48, 48, 22, 22,
            new ECBlocks(68, new ECBlock(1, 174))),
        new Version(15, 52, 52, 24, 24,
            new ECBlocks(42, new ECBlock(2, 102))),
        new Version(16, 64, 64, 14, 14,
            new ECBlocks(56, new ECBlock(2, 140))),
        new Version(17, 72, 72, 16, 16,
            new ECBlocks(36, new ECBlock(4, 92))),
        new Version(18, 80, 80, 18, 18,
            new ECBlocks(48, new ECBlock(4, 114))),
        new Version(19, 88, 88, 20, 20,
            new ECBlocks(56, new ECBlock(4, 144))),
        new Version(20, 96, 96, 22, 22,
            new ECBlocks(68, new ECBlock(4, 174))),
        new Version(21, 104, 104, 24, 24,
            new ECBlocks(56, new ECBlock(6, 136))),
        new Version(22, 120, 120, 18, 18,
            new ECBlocks(68, new ECBlock(6, 175))),
        new Version(23, 132, 132, 20, 20,
            new ECBlocks(62, new ECBlock(8, 163))),
        new Version(24, 144, 144, 22, 22,
            new ECBlocks(62, new ECBlock(8, 156), new ECBlock(2, 155))),
        new Version(25, 8, 18, 6, 16,
            new ECBlocks(7, new ECBlock(1, 5))),
        new Version(26, 8, 32, 6, 14,
            new ECBlocks(11, new ECBlock(1, 10))),
        new Version(27, 12, 26, 10, 24,
            new ECBlocks(14, new ECBlock(1, 16))),
        new Version(28, 12, 36, 10, 16,
            new ECBlocks(18, new ECBlock(1, 22))),
        new Version(29, 16, 36, 14, 16,
            new ECBlocks(24, new ECBlock(1, 32))),
        new Version(30, 16, 48, 14, 22,
            new ECBlocks(28, new ECBlock(1, 49)))
    };
  }

  public static Version getVersionForDimensions(int width, int height) throws FormatException {
    // Every size in the table is even, so this only rejects early what the loop below would reject
    // anyway.
    if ((width & 0x01) != 0 || (height & 0x01) != 0) {
      throw FormatException.getFormatInstance();
    }
    // Linear scan comparing width and height separately: 10×10 returns version 1, while 18×8
    // matches nothing because only 8×18 is listed.
    for (Version version : VERSIONS) {
      if (version.width == width && version.height == height) {
        return version;
      }
    }
    throw FormatException.getFormatInstance();
  }

  public int getDataHeight() {
    return dataHeight;
  }

  public int getDataWidth() {
    return dataWidth;
  }

  /**
   * Package-private, so only code in this package reads the block layout.
   */
  ECBlocks getECBlocks() {
    return ecBlocks;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public int getTotalCodewords() {
    return totalCodewords;
  }

  public int getVersionNumber() {
    return versionNumber;
  }

  @Override
  public String toString() {
    return String.valueOf(versionNumber);
  }

  /**
   * A group of count blocks, each holding dataCodewords data codewords.
   */
  static final class ECBlock {

    private final int count;
    private final int dataCodewords;

    int getCount() {
      return count;
    }

    int getDataCodewords() {
      return dataCodewords;
    }

    private ECBlock(int count, int dataCodewords) {
      this.count = count;
      this.dataCodewords = dataCodewords;
    }

  }

  /**
   * All block groups of a version share one EC-codewords-per-block value; a version has one group,
   * or two as in version 24.
   */
  static final class ECBlocks {

    private final int ecCodewordsPerBlock;

    private final ECBlock[] ecBlocks;

    ECBlock[] getECBlocks() {
      return ecBlocks;
    }

    int getECCodewordsPerBlock() {
      return ecCodewordsPerBlock;
    }

    private ECBlocks(int ecCodewordsPerBlock, ECBlock ecBlock) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.ecBlocks = new ECBlock[] { ecBlock };
    }

    private ECBlocks(int ecCodewordsPerBlock, ECBlock ecBlock1, ECBlock ecBlock2) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.ecBlocks = new ECBlock[] { ecBlock1, ecBlock2 };
    }

  }

}
