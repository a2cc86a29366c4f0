/*
 * Holds fixed tables of int ids as public static arrays, grouped into numbered sets, plus five
 * named fields that point at some of those sets. Nothing here computes anything. The arrays are
 * filled once, in the order written, when the class is first initialized, and every reader
 * afterwards sees those same array objects. A reader picks a set by field and a value by position,
 * so the order inside each array is part of its meaning. Several sets overlap, repeat another
 * set's values or are empty, and each name at the end shares its array with the numbered set it is
 * assigned from rather than holding a copy.
 */
package app.attrs;

/**
 * Only static members are declared, so callers reach every table through the class name, and final
 * blocks subclassing. The final modifier on each field fixes which array the name refers to, not
 * the array's contents. An element written through any field is therefore seen by every other
 * reader of that array, including an alias that shares it.
 */
public final class AttributeIds {
  /**
   * Values rise in ascending order in this set. The value at index 12, 0x7f040155, is the one
   * attrSet045 holds alone, and it recurs in several later sets, so a shared value can sit at a
   * different index in each set that holds it.
   */
  public static final int[] attrSet001 = new int[]
      { 
        0x7f04003b, 0x7f040042, 0x7f040043, 0x7f0400f9,
        0x7f0400fa, 0x7f0400fb, 0x7f0400fc, 0x7f0400fd,
        0x7f0400fe, 0x7f040124, 0x7f040134, 0x7f040135, 
        0x7f040155, 0x7f0401bb, 0x7f0401c2, 0x7f0401c8, 
        0x7f0401c9, 0x7f0401cd, 0x7f0401da, 0x7f0401ef, 
        0x7f04027d, 0x7f0402dd, 0x7f04030b, 0x7f040313,
        0x7f040314, 0x7f04036a, 0x7f04036e, 0x7f0403de, 0x7f0403eb
      };
  /**
   * Single element, so index 0 is the only valid position. The same value opens attrSet041,
   * attrSet070 and attrSet103, at index 0 in each of them too.
   */
  public static final int[] attrSet002 = new int[]
      { 
        0x010100b3
      };
  /**
   * Holds only 0x0101013f, which also opens attrSet026 at index 0. There it is followed by
   * 0x01010140, the value attrSet022 keeps at index 0.
   */
  public static final int[] attrSet003 = new int[]
      { 
        0x0101013f
      };
  /**
   * Declared with no elements, so its length is 0. A loop over it runs zero times, and reading
   * index 0 throws ArrayIndexOutOfBoundsException. It is a separate object from the other empty
   * sets, so an identity comparison with them is false.
   */
  public static final int[] attrSet004 = new int[]
      { 
      };
  /**
   * Shares its first two values, 0x7f04003b and 0x7f040042, with the start of attrSet001. Its
   * third value, 0x7f0400bc, is absent from attrSet001, so from index 2 on the positions of the
   * two sets no longer line up.
   */
  public static final int[] attrSet005 = new int[]
      { 
        0x7f04003b, 0x7f040042, 0x7f0400bc, 0x7f0401bb, 
        0x7f04036e, 0x7f0403eb
      };
  public static final int[] attrSet006 = new int[]
      { 
        0x7f04016a, 0x7f0401e0
      };
  /**
   * Starts with 0x010100f2, which attrSet133 and attrSet149 each hold at index 1. Here it is index
   * 0, so an index that is right for one of these sets picks a different value in the others.
   */
  public static final int[] attrSet007 = new int[]
      { 
        0x010100f2, 0x7f040075, 0x7f040076, 0x7f040271, 
        0x7f040272, 0x7f0402d9, 0x7f040340, 0x7f040344
      };
  /**
   * Holds the same six values, in the same order, as attrSet127, but the two are distinct array
   * objects. == between them is false while java.util.Arrays.equals is true, and writing an
   * element of one leaves the other unchanged.
   */
  public static final int[] attrSet008 = new int[]
      { 
        0x0101011c, 0x01010194, 0x01010195, 0x01010196, 
        0x0101030c, 0x0101030d
      };
  /**
   * 0x01010199 is index 1 here, index 0 in attrSet010 and the sole element of attrSet128. Code
   * that finds it by position must use the index that matches the set it reads.
   */
  public static final int[] attrSet009 = new int[]
      { 
        0x010100d0, 0x01010199
      };
  public static final int[] attrSet010 = new int[]
      { 
        0x01010199, 0x01010449, 0x0101044a, 0x0101044b
      };
  public static final int[] attrSet011 = new int[]
      { 
        0x010100d4, 0x0101048f, 0x01010540, 0x7f040155, 
        0x7f04016b, 0x7f040267, 0x7f040268, 0x7f040360
      };
  /**
   * The four values are not an unbroken run. 0x7f04035c is skipped between indices 1 and 2, so
   * index 2 holds 0x7f04035d rather than 0x7f04035a plus 2. The skipped value appears in
   * attrSet082 instead.
   */
  public static final int[] attrSet012 = new int[]
      { 
        0x7f04035a, 0x7f04035b, 0x7f04035d, 0x7f04035e
      };
  /**
   * Here the values do form an unbroken run, so index i holds 0x7f040264 + i. For example, index 2
   * gives 0x7f040266.
   */
  public static final int[] attrSet013 = new int[]
      { 
        0x7f040264, 0x7f040265, 0x7f040266
      };
  public static final int[] attrSet014 = new int[]
      { 
        0x01010119, 0x7f040351, 0x7f0403dc, 0x7f0403dd
      };
  /**
   * 0x01010142 at index 0 is also index 0 of the array behind verticalSeekBar, so both sets read
   * that value from the same position.
   */
  public static final int[] attrSet015 = new int[]
      { 
        0x01010142, 0x7f0403d8, 0x7f0403d9, 0x7f0403da
      };
  /**
   * 0x01010034 opens this set and also attrSet017, attrSet027, attrSet088, attrSet139 and
   * attrSet141, at index 0 in each of those. Inserting a value ahead of it in any one of them
   * would move it only there.
   */
  public static final int[] attrSet016 = new int[]
      { 
        0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 
        0x01010170, 0x01010392, 0x01010393
      };
  public static final int[] attrSet017 = new int[]
      { 
        0x01010034, 0x7f040035, 0x7f040036, 0x7f040037, 
        0x7f040038, 0x7f040039, 0x7f040142, 0x7f040143, 
        0x7f040144, 0x7f040145, 0x7f040147, 0x7f040148, 
        0x7f040149, 0x7f04014a, 0x7f040188, 0x7f0401a7, 
        0x7f0401b0, 0x7f04021f, 0x7f04026a, 0x7f040397, 0x7f0403c8
      };
  /**
   * Mostly a run upward from 0x7f040000, but with gaps. The first two entries come before it, so
   * 0x7f040000 is index 2. 0x7f04000d is left out and is held by attrSet092 instead, so 0x7f04000c
   * is index 14 and 0x7f04000e is index 15. A position here has to be looked up, not computed as
   * value minus a base.
   */
  public static final int[] attrSet018 = new int[]
      { 
        0x01010057, 0x010100ae, 0x7f040000, 0x7f040001, 
        0x7f040002, 0x7f040003, 0x7f040004, 0x7f040005, 
        0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009, 
        0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000e, 
        0x7f04000f, 0x7f040010, 0x7f040011, 0x7f040012, 
        0x7f040013, 0x7f040014, 0x7f040015, 0x7f040016, 
        0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 
        0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e, 
        0x7f040022, 0x7f040023, 0x7f040024, 0x7f040025, 
        0x7f040026, 0x7f040034, 0x7f04005c, 0x7f04006e, 
        0x7f04006f, 0x7f040070, 0x7f040071, 0x7f040072, 
        0x7f040078, 0x7f040079, 0x7f04008e, 0x7f040098, 
        0x7f0400c9, 0x7f0400ca, 0x7f0400cb, 0x7f0400cd, 
        0x7f0400ce, 0x7f0400cf, 0x7f0400d0, 0x7f0400e1, 
        0x7f0400e3, 0x7f0400ee, 0x7f040108, 0x7f040131, 
        0x7f040132, 0x7f040133, 0x7f040137, 0x7f04013c, 
        0x7f04014e, 0x7f04014f, 0x7f040152, 0x7f040153, 
        0x7f040154, 0x7f0401c8, 0x7f0401d8, 0x7f04026d, 
        0x7f04026e, 0x7f04026f, 0x7f040270, 0x7f040273, 
        0x7f040274, 0x7f040275, 0x7f040276, 0x7f040277, 
        0x7f040278, 0x7f040279, 0x7f04027a, 0x7f04027b, 
        0x7f0402f5, 0x7f0402f6, 0x7f0402f7, 0x7f04030a, 
        0x7f04030c, 0x7f040318, 0x7f04031a, 0x7f04031b, 
        0x7f04031c, 0x7f04032d, 0x7f04032e, 0x7f04032f, 
        0x7f040330, 0x7f04034e, 0x7f04034f, 0x7f040375, 
        0x7f0403ae, 0x7f0403b0, 0x7f0403b1, 0x7f0403b2, 
        0x7f0403b4, 0x7f0403b5, 0x7f0403b6, 0x7f0403b7, 
        0x7f0403bd, 0x7f0403be, 0x7f0403ed, 0x7f0403ee, 
        0x7f0403f0, 0x7f0403f1, 0x7f040418, 0x7f040421, 
        0x7f040422, 0x7f040423, 0x7f040424, 0x7f040425, 
        0x7f040426, 0x7f040427, 0x7f040428, 0x7f040429, 
        0x7f04042a
      };
  /**
   * 0x7f04003c is index 0 here and index 1 in attrSet074, so the same id has a different position
   * in each set.
   */
  public static final int[] attrSet019 = new int[]
      { 
        0x7f04003c, 0x7f040046, 0x7f040047, 0x7f040049, 
        0x7f04004a, 0x7f04004b, 0x7f0401ca, 0x7f0401cb, 
        0x7f0402b0, 0x7f0402e3, 0x7f040416, 0x7f040417
      };
  public static final int[] attrSet020 = new int[]
      { 
        0x01010139, 0x7f0401c0, 0x7f0401db, 0x7f0402ba, 
        0x7f040339, 0x7f04033b, 0x7f0403f9, 0x7f0403fc, 
        0x7f0403fe
      };
  /**
   * 0x7f040044 opens this set. It is also index 3 of attrSet023, index 1 of attrSet048, index 6 of
   * attrSet078, index 0 of attrSet101, index 4 of attrSet124, index 7 of attrSet141 and index 1 of
   * attrSet147. Each reader must use the index for its own set.
   */
  public static final int[] attrSet021 = new int[]
      { 
        0x7f040044, 0x7f040155, 0x7f04017c, 0x7f04017d, 
        0x7f04017e, 0x7f04017f, 0x7f040180, 0x7f0401c3, 
        0x7f0402dc, 0x7f0402ee, 0x7f0402f0, 0x7f0402f1
      };
  public static final int[] attrSet022 = new int[]
      { 
        0x01010140, 0x7f0401e9
      };
  public static final int[] attrSet023 = new int[]
      { 
        0x0101011f, 0x01010120, 0x01010440, 0x7f040044, 
        0x7f040052, 0x7f040053, 0x7f040054, 0x7f040055, 
        0x7f040056, 0x7f040058, 0x7f040059, 0x7f04005a, 
        0x7f0401b6, 0x7f040284, 0x7f040285, 0x7f040286, 
        0x7f0402ee, 0x7f0402f0, 0x7f0402f1, 0x7f0402f4, 
        0x7f040333, 0x7f040336
      };
  public static final int[] attrSet024 = new int[]
      { 
        0x7f040027
      };
  public static final int[] attrSet025 = new int[]
      { 
        0x7f040317, 0x7f040338
      };
  /**
   * The 0x7f0400ff to 0x7f040105 stretch skips 0x7f040101 and 0x7f040104, which attrSet120 keeps.
   * As a result 0x7f040102 is index 10 here but index 3 in attrSet120.
   */
  public static final int[] attrSet026 = new int[]
      { 
        0x0101013f, 0x01010140, 0x7f040083, 0x7f040084, 
        0x7f040085, 0x7f040087, 0x7f040088, 0x7f040089, 
        0x7f0400ff, 0x7f040100, 0x7f040102, 0x7f040103, 
        0x7f040105
      };
  public static final int[] attrSet027 = new int[]
      { 
        0x01010034, 0x01010095, 0x01010098, 0x010100ab, 
        0x0101011f, 0x0101014f, 0x010101e5, 0x7f040091, 
        0x7f040092, 0x7f040096, 0x7f040097, 0x7f040099, 
        0x7f04009a, 0x7f04009b, 0x7f04009d, 0x7f04009e, 
        0x7f04009f, 0x7f0400a0, 0x7f0400a1, 0x7f0400a2, 
        0x7f0400a3, 0x7f0400a8, 0x7f0400a9, 0x7f0400aa, 
        0x7f0400ac, 0x7f0400b5, 0x7f0400b6, 0x7f0400b7, 
        0x7f0400b8, 0x7f0400b9, 0x7f0400ba, 0x7f0400bb, 
        0x7f040162, 0x7f0401c1, 0x7f0401ce, 0x7f0401d2, 
        0x7f040323, 0x7f040333, 0x7f040336, 0x7f04033d, 
        0x7f0403bf, 0x7f0403c9
      };
  public static final int[] attrSet028 = new int[]
      { 
        0x7f040090, 0x7f0400a4, 0x7f0400a5, 0x7f0400a6, 
        0x7f040331, 0x7f040345, 0x7f040346
      };
  public static final int[] attrSet029 = new int[]
      { 
        0x7f0401dc, 0x7f0401de, 0x7f0401df
      };
  public static final int[] attrSet030 = new int[]
      { 
        0x7f0400b1, 0x7f0400b4
      };
  public static final int[] attrSet031 = new int[]
      { 
        0x7f0400b2, 0x7f0402a4, 0x7f040332
      };
  public static final int[] attrSet032 = new int[]
      { 
        0x7f0400c0, 0x7f0400c1, 0x7f0400c2, 0x7f040106, 
        0x7f04016d, 0x7f04016e, 0x7f04016f, 0x7f040170, 
        0x7f040171, 0x7f040172, 0x7f040173, 0x7f040174, 
        0x7f04017b, 0x7f0401b2, 0x7f0402b3, 0x7f040328, 
        0x7f04032a, 0x7f040361, 0x7f0403de, 0x7f0403e0, 
        0x7f0403e1, 0x7f0403e8, 0x7f0403ec
      };
  public static final int[] attrSet033 = new int[]
      { 
        0x7f04022c, 0x7f04022d
      };
  /**
   * 0x010101a5 at index 0 here is also index 0 of attrSet057 and index 2 of attrSet100.
   */
  public static final int[] attrSet034 = new int[]
      { 
        0x010101a5, 0x0101031f, 0x01010647, 0x7f040028, 
        0x7f04021b
      };
  public static final int[] attrSet035 = new int[]
      { 
        0x01010107, 0x7f040073, 0x7f04007a, 0x7f04007b
      };
  public static final int[] attrSet036 = new int[]
      { 
        0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4, 
        0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 
        0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 
        0x01010140, 0x0101031f, 0x01010320, 0x01010321, 
        0x01010322, 0x01010323, 0x01010324, 0x01010325, 
        0x01010326, 0x01010327, 0x01010328, 0x010103b5, 
        0x010103b6, 0x010103fa, 0x01010440, 0x7f04002c, 
        0x7f04004d, 0x7f04004e, 0x7f04004f, 0x7f04008d, 
        0x7f0400f5, 0x7f040141, 0x7f040193, 0x7f040194, 
        0x7f040195, 0x7f040196, 0x7f040197, 0x7f040198, 
        0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019c, 
        0x7f04019d, 0x7f04019e, 0x7f04019f, 0x7f0401a1, 
        0x7f0401a2, 0x7f0401a3, 0x7f0401a4, 0x7f0401a5, 
        0x7f04022e, 0x7f04022f, 0x7f040230, 0x7f040231, 
        0x7f040232, 0x7f040233, 0x7f040234, 0x7f040235, 
        0x7f040236, 0x7f040237, 0x7f040238, 0x7f040239, 
        0x7f04023a, 0x7f04023b, 0x7f04023c, 0x7f04023d, 
        0x7f04023e, 0x7f04023f, 0x7f040240, 0x7f040241, 
        0x7f040242, 0x7f040243, 0x7f040244, 0x7f040245, 
        0x7f040246, 0x7f040247, 0x7f040248, 0x7f040249, 
        0x7f04024a, 0x7f04024b, 0x7f04024c, 0x7f04024d, 
        0x7f04024e, 0x7f04024f, 0x7f040250, 0x7f040251, 
        0x7f040252, 0x7f040253, 0x7f040254, 0x7f040255, 
        0x7f040256, 0x7f040257, 0x7f040259, 0x7f04025a, 
        0x7f04025b, 0x7f04025c, 0x7f04025d, 0x7f04025e, 
        0x7f04025f, 0x7f040260, 0x7f0402d3, 0x7f0402d4, 
        0x7f0402fd, 0x7f040304, 0x7f040402, 0x7f040404, 
        0x7f040419
      };
  public static final int[] attrSet037 = new int[]
      { 
        0x010100c4, 0x010100d5, 0x010100d6, 0x010100d7, 
        0x010100d8, 0x010100d9, 0x010100dc, 0x0101011f, 
        0x01010120, 0x0101013f, 0x01010140, 0x010103b3, 
        0x010103b4, 0x01010440, 0x7f04004d, 0x7f04004e, 
        0x7f04004f, 0x7f04008d, 0x7f0400f2, 0x7f0400f5, 
        0x7f040193, 0x7f040194, 0x7f040195, 0x7f040196, 
        0x7f040197, 0x7f040198, 0x7f040199, 0x7f04019a, 
        0x7f04019b, 0x7f04019c, 0x7f04019d, 0x7f04019e, 
        0x7f04019f, 0x7f0401a1, 0x7f0401a2, 0x7f0401a3, 
        0x7f0401a4, 0x7f0401a5, 0x7f040226, 0x7f04022e, 
        0x7f04022f, 0x7f040230, 0x7f040231, 0x7f040232, 
        0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236, 
        0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a, 
        0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e, 
        0x7f04023f, 0x7f040240, 0x7f040241, 0x7f040242, 
        0x7f040243, 0x7f040244, 0x7f040245, 0x7f040246, 
        0x7f040247, 0x7f040248, 0x7f040249, 0x7f04024a, 
        0x7f04024b, 0x7f04024c, 0x7f04024d, 0x7f04024e, 
        0x7f04024f, 0x7f040250, 0x7f040251, 0x7f040252, 
        0x7f040253, 0x7f040254, 0x7f040255, 0x7f040256, 
        0x7f040257, 0x7f040259, 0x7f04025a, 0x7f04025b, 
        0x7f04025c, 0x7f04025d, 0x7f04025e, 0x7f04025f, 
        0x7f040260, 0x7f040263
      };
  public static final int[] attrSet038 = new int[]
      { 
        0x7f0400f7, 0x7f040308
      };
  /**
   * Close to attrSet036 but not the same. After 0x01010140 this set inserts 0x010101b5 and
   * 0x010101b6, so shared values after that point do not keep the indices they have in attrSet036.
   * It also ends at 0x7f040404, without the 0x7f040419 that closes attrSet036.
   */
  public static final int[] attrSet039 = new int[]
      { 
        0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4, 
        0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 
        0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 
        0x01010140, 0x010101b5, 0x010101b6, 0x0101031f, 
        0x01010320, 0x01010321, 0x01010322, 0x01010323, 
        0x01010324, 0x01010325, 0x01010326, 0x01010327, 
        0x01010328, 0x010103b5, 0x010103b6, 0x010103fa, 
        0x01010440, 0x7f04002c, 0x7f04004d, 0x7f04004e, 
        0x7f04004f, 0x7f04008d, 0x7f0400f5, 0x7f040130, 
        0x7f040141, 0x7f040193, 0x7f040194, 0x7f040195, 
        0x7f040196, 0x7f040197, 0x7f040198, 0x7f040199, 
        0x7f04019a, 0x7f04019b, 0x7f04019c, 0x7f04019d, 
        0x7f04019e, 0x7f04019f, 0x7f0401a1, 0x7f0401a2, 
        0x7f0401a3, 0x7f0401a4, 0x7f0401a5, 0x7f04022e, 
        0x7f04022f, 0x7f040230, 0x7f040231, 0x7f040232, 
        0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236, 
        0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a, 
        0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e, 
        0x7f04023f, 0x7f040240, 0x7f040241, 0x7f040242, 
        0x7f040243, 0x7f040244, 0x7f040245, 0x7f040246, 
        0x7f040247, 0x7f040248, 0x7f040249, 0x7f04024a, 
        0x7f04024b, 0x7f04024c, 0x7f04024d, 0x7f04024e, 
        0x7f04024f, 0x7f040250, 0x7f040251, 0x7f040252, 
        0x7f040253, 0x7f040254, 0x7f040255, 0x7f040256, 
        0x7f040257, 0x7f040259, 0x7f04025a, 0x7f04025b, 
        0x7f04025c, 0x7f04025d, 0x7f04025e, 0x7f04025f, 
        0x7f040260, 0x7f0402d3, 0x7f0402d4, 0x7f0402fd, 
        0x7f040304, 0x7f040402, 0x7f040404
      };
  public static final int[] attrSet040 = new int[]
      { 
        0x7f040204, 0x7f04035f
      };
  public static final int[] attrSet041 = new int[]
      { 
        0x010100b3, 0x7f040229, 0x7f04022a, 0x7f04022b, 
        0x7f040258, 0x7f040261, 0x7f040262
      };
  /**
   * 0x7f04011e through 0x7f040123 fill indices 1 to 6. Then 0x7f040124 is skipped (it appears in
   * attrSet001 at index 9), so index 7 holds 0x7f040125.
   */
  public static final int[] attrSet042 = new int[]
      { 
        0x7f040033, 0x7f04011e, 0x7f04011f, 0x7f040120, 
        0x7f040121, 0x7f040122, 0x7f040123, 0x7f040125, 
        0x7f040126
      };
  /**
   * Also reachable as dotsIndicatorView, which is the same object. Through either name the length
   * is 2 and index 1 is 0x7f040287.
   */
  public static final int[] attrSet043 = new int[]
      { 
        0x7f04013d, 0x7f040287
      };
  public static final int[] attrSet044 = new int[]
      { 
        0x7f040031, 0x7f040032, 0x7f04004c, 0x7f0400c8, 
        0x7f040146, 0x7f0401b5, 0x7f04034d, 0x7f0403cc
      };
  /**
   * Holds only 0x7f040155. That value also appears at index 12 of attrSet001 and index 1 of
   * attrSet046.
   */
  public static final int[] attrSet045 = new int[]
      { 
        0x7f040155
      };
  public static final int[] attrSet046 = new int[]
      { 
        0x7f0400bf, 0x7f040155, 0x7f040175, 0x7f0401c1, 
        0x7f04033d, 0x7f040341
      };
  public static final int[] attrSet047 = new int[]
      { 
        0x7f040050, 0x7f040051
      };
  public static final int[] attrSet048 = new int[]
      { 
        0x0101000e, 0x7f040044, 0x7f040045, 0x7f04005b, 
        0x7f040155, 0x7f040162, 0x7f040181, 0x7f040182, 
        0x7f0401c1, 0x7f0401cc, 0x7f0402b2, 0x7f040312, 
        0x7f040323, 0x7f040333, 0x7f040336, 0x7f04033d, 
        0x7f040412
      };
  /**
   * Repeats the first element of attrSet047 and nothing else. Reading index 1 works on attrSet047
   * but throws here, because this array's length is 1.
   */
  public static final int[] attrSet049 = new int[]
      { 
        0x7f040050
      };
  public static final int[] attrSet050 = new int[]
      { 
        0x7f0401fa, 0x7f04026b
      };
  /**
   * An unbroken run of seven values, so index i holds 0x7f0401a8 + i and the last index, 6, gives
   * 0x7f0401ae.
   */
  public static final int[] attrSet051 = new int[]
      { 
        0x7f0401a8, 0x7f0401a9, 0x7f0401aa, 0x7f0401ab, 
        0x7f0401ac, 0x7f0401ad, 0x7f0401ae
      };
  public static final int[] attrSet052 = new int[]
      { 
        0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 
        0x01010570, 0x7f0401a6, 0x7f0401af, 0x7f0401b0, 
        0x7f0401b1, 0x7f040409
      };
  public static final int[] attrSet053 = new int[]
      { 
        0x01010109, 0x01010200, 0x7f0401b3
      };
  public static final int[] attrSet054 = new int[]
      { 
        0x01010003, 0x010100d0, 0x010100d1
      };
  /**
   * Both values also appear in attrSet054, but that set puts 0x010100d0 between them. So
   * 0x010100d1 is index 1 here and index 2 there.
   */
  public static final int[] attrSet055 = new int[]
      { 
        0x01010003, 0x010100d1
      };
  public static final int[] attrSet056 = new int[]
      { 
        0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 
        0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 
        0x01010510, 0x01010511, 0x01010512, 0x01010513
      };
  public static final int[] attrSet057 = new int[]
      { 
        0x010101a5, 0x01010514
      };
  public static final int[] attrSet058 = new int[]
      { 
        0x7f04002a, 0x7f04006d, 0x7f040107, 0x7f04011b, 
        0x7f0402ec, 0x7f040324, 0x7f040325, 0x7f040326, 
        0x7f04041b
      };
  /**
   * Matches, value for value, the run at indices 13 to 19 of attrSet023. Index i here corresponds
   * to index i + 13 there, for i from 0 to 6.
   */
  public static final int[] attrSet059 = new int[]
      { 
        0x7f040284, 0x7f040285, 0x7f040286, 0x7f0402ee, 
        0x7f0402f0, 0x7f0402f1, 0x7f0402f4
      };
  /**
   * attrSet061 and attrSet066 lack 0x01010320 and 0x01010321, so the values they share with this
   * set sit two places earlier there. For example, 0x010103fa is index 10 here and index 8 in
   * those two sets.
   */
  public static final int[] attrSet060 = new int[]
      { 
        0x0101031f, 0x01010320, 0x01010321, 0x01010322, 
        0x01010323, 0x01010324, 0x01010325, 0x01010326, 
        0x01010327, 0x01010328, 0x010103fa, 0x01010440, 
        0x7f04011d, 0x7f0401b4, 0x7f0402d3, 0x7f0402d5, 
        0x7f040402, 0x7f040404
      };
  public static final int[] attrSet061 = new int[]
      { 
        0x0101031f, 0x01010322, 0x01010323, 0x01010324, 
        0x01010325, 0x01010326, 0x01010327, 0x01010328, 
        0x010103fa, 0x01010440, 0x7f04011d, 0x7f0401b4, 
        0x7f0402d3, 0x7f0402d5, 0x7f040402, 0x7f040404, 
        0x7f04041d, 0x7f04041e, 0x7f04041f, 0x7f040420
      };
  /**
   * This set and the next two are empty like attrSet004. Each is still a distinct length-0 array
   * rather than null, so reading length is fine, but any index access throws.
   */
  public static final int[] attrSet062 = new int[]
      { 
      };
  public static final int[] attrSet063 = new int[]
      { 
      };
  public static final int[] attrSet064 = new int[]
      { 
      };
  public static final int[] attrSet065 = new int[]
      { 
        0x7f04011d, 0x7f040141, 0x7f0401b4, 0x7f040202, 
        0x7f0402d5, 0x7f0402fd, 0x7f0402ff, 0x7f040300, 
        0x7f040301, 0x7f040302, 0x7f040347, 0x7f040402
      };
  /**
   * Its first sixteen entries equal those of attrSet061, and both sets have twenty, but the last
   * four are shifted by one value. Index 16 is 0x7f04041c here and 0x7f04041d in attrSet061, so
   * 0x7f04041d is at index 17 here.
   */
  public static final int[] attrSet066 = new int[]
      { 
        0x0101031f, 0x01010322, 0x01010323, 0x01010324, 
        0x01010325, 0x01010326, 0x01010327, 0x01010328, 
        0x010103fa, 0x01010440, 0x7f04011d, 0x7f0401b4, 
        0x7f0402d3, 0x7f0402d5, 0x7f040402, 0x7f040404, 
        0x7f04041c, 0x7f04041d, 0x7f04041e, 0x7f04041f
      };
  public static final int[] attrSet067 = new int[]
      { 
        0x7f0401b4, 0x7f0402d5, 0x7f0402d6, 0x7f0402d7, 
        0x7f0402e5, 0x7f0402e7, 0x7f0402e8, 0x7f040406, 
        0x7f040407, 0x7f040408
      };
  /**
   * The long run from 0x7f04022e skips 0x7f04024d, which attrSet036, attrSet037 and attrSet039
   * include. Entries after 0x7f04024c therefore sit one place earlier within that run than in
   * those sets. All four also skip 0x7f040258, which attrSet041 holds.
   */
  public static final int[] attrSet068 = new int[]
      { 
        0x010100c4, 0x010100f4, 0x010100f5, 0x010100f7, 
        0x010100f8, 0x010100f9, 0x010100fa, 0x010103b5, 
        0x010103b6, 0x7f04004d, 0x7f04004e, 0x7f04004f, 
        0x7f04008d, 0x7f0400f5, 0x7f04022e, 0x7f04022f, 
        0x7f040230, 0x7f040231, 0x7f040232, 0x7f040233, 
        0x7f040234, 0x7f040235, 0x7f040236, 0x7f040237, 
        0x7f040238, 0x7f040239, 0x7f04023a, 0x7f04023b, 
        0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f04023f, 
        0x7f040240, 0x7f040241, 0x7f040242, 0x7f040243, 
        0x7f040244, 0x7f040245, 0x7f040246, 0x7f040247, 
        0x7f040248, 0x7f040249, 0x7f04024a, 0x7f04024b, 
        0x7f04024c, 0x7f04024e, 0x7f04024f, 0x7f040250, 
        0x7f040251, 0x7f040252, 0x7f040253, 0x7f040254, 
        0x7f040255, 0x7f040256, 0x7f040257, 0x7f040259, 
        0x7f04025a, 0x7f04025b, 0x7f04025c, 0x7f04025d, 
        0x7f04025e, 0x7f04025f, 0x7f040260, 0x7f0402b1, 
        0x7f0402b5, 0x7f0402b9, 0x7f0402bd
      };
  public static final int[] attrSet069 = new int[]
      { 
        0x010100af, 0x010100c4, 0x01010126, 0x01010127, 
        0x01010128, 0x7f040135, 0x7f04013a, 0x7f0402b6, 
        0x7f04033c
      };
  public static final int[] attrSet070 = new int[]
      { 
        0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
      };
  public static final int[] attrSet071 = new int[]
      { 
        0x7f0401d9, 0x7f0401dd
      };
  public static final int[] attrSet072 = new int[]
      { 
        0x010102ac, 0x010102ad
      };
  public static final int[] attrSet073 = new int[]
      { 
        0x7f0400ad, 0x7f0401d6, 0x7f0401d7
      };
  public static final int[] attrSet074 = new int[]
      { 
        0x7f04002b, 0x7f04003c, 0x7f04007c, 0x7f04007d, 
        0x7f04007e, 0x7f04007f, 0x7f040080, 0x7f040081, 
        0x7f040082, 0x7f040221, 0x7f040222, 0x7f040223, 
        0x7f040224, 0x7f04027c, 0x7f040281, 0x7f040282, 
        0x7f04040a, 0x7f04040b, 0x7f04040c, 0x7f04040d, 
        0x7f04040e, 0x7f04040f, 0x7f040410, 0x7f040411, 
        0x7f040414, 0x7f04042e
      };
  public static final int[] attrSet075 = new int[]
      { 
        0x7f04003d, 0x7f04003e, 0x7f04003f, 0x7f040040
      };
  /**
   * Unbroken run: index i holds 0x7f040288 + i, so index 5, the last, is 0x7f04028d.
   */
  public static final int[] attrSet076 = new int[]
      { 
        0x7f040288, 0x7f040289, 0x7f04028a, 0x7f04028b, 
        0x7f04028c, 0x7f04028d
      };
  public static final int[] attrSet077 = new int[]
      { 
        0x01010220, 0x7f040342, 0x7f040343
      };
  public static final int[] attrSet078 = new int[]
      { 
        0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9, 
        0x010101ba, 0x010101e5, 0x7f040044, 0x7f040045, 
        0x7f04010f, 0x7f040155, 0x7f0401cd, 0x7f0401cf, 
        0x7f0401d0, 0x7f0401d1, 0x7f0401d3, 0x7f0401d4, 
        0x7f040323, 0x7f040333, 0x7f040336, 0x7f040362, 0x7f040363
      };
  public static final int[] attrSet079 = new int[]
      { 
        0x7f04008f, 0x7f040331, 0x7f040346
      };
  public static final int[] attrSet080 = new int[]
      { 
        0x0101020d, 0x7f040127, 0x7f040128, 0x7f040129, 
        0x7f04012a, 0x7f0402e2, 0x7f040319, 0x7f04042b, 
        0x7f04042c, 0x7f04042d
      };
  /**
   * The four values at indices 0 to 3 here are found, in the same order, at indices 1 to 4 of
   * attrSet078.
   */
  public static final int[] attrSet081 = new int[]
      { 
        0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 
        0x7f0401e7, 0x7f0401f3, 0x7f0401f4, 0x7f0401fb, 
        0x7f0401fc, 0x7f040200
      };
  public static final int[] attrSet082 = new int[]
      { 
        0x010101e5, 0x7f040086, 0x7f040091, 0x7f040093, 
        0x7f040094, 0x7f040095, 0x7f040096, 0x7f040323, 
        0x7f040333, 0x7f040336, 0x7f04035c, 0x7f040362, 0x7f040363
      };
  public static final int[] attrSet083 = new int[]
      { 
        0x7f04007a, 0x7f04008b, 0x7f040413
      };
  public static final int[] attrSet084 = new int[]
      { 
        0x7f040136, 0x7f040138, 0x7f040139, 0x7f04013b, 
        0x7f040220
      };
  /**
   * Equals attrSet083 without its middle value, so 0x7f040413 is index 1 here and index 2 there.
   * attrSet132 holds that value alone at index 0.
   */
  public static final int[] attrSet085 = new int[]
      { 
        0x7f04007a, 0x7f040413
      };
  /**
   * This adjacent pair recurs in the same order inside other sets, for example attrSet023,
   * attrSet027, attrSet048, attrSet078, attrSet082, attrSet103, attrSet120 and attrSet137, at a
   * different starting index in each.
   */
  public static final int[] attrSet086 = new int[]
      { 
        0x7f040333, 0x7f040336
      };
  /**
   * Differs from attrSet088 only at index 0. Indices 1 and 2 hold the same two values in both
   * sets.
   */
  public static final int[] attrSet087 = new int[]
      { 
        0x010104b6, 0x0101057f, 0x7f04026a
      };
  public static final int[] attrSet088 = new int[]
      { 
        0x01010034, 0x0101057f, 0x7f04026a
      };
  public static final int[] attrSet089 = new int[]
      { 
        0x7f0400b3, 0x7f040203
      };
  public static final int[] attrSet090 = new int[]
      { 
        0x7f04027e, 0x7f040280, 0x7f0402dc, 0x7f04036b, 0x7f0403df
      };
  public static final int[] attrSet091 = new int[]
      { 
        0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 
        0x010101df, 0x010101e0
      };
  /**
   * Contains five of the six values of attrSet091 but places other values among them and omits
   * 0x010101e0. For example, 0x010101de is index 3 in attrSet091 and index 5 here. After the
   * thirteen 0x0101 values, 0x7f04000d sits at index 13.
   */
  public static final int[] attrSet092 = new int[]
      { 
        0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 
        0x01010194, 0x010101de, 0x010101df, 0x010101e1, 
        0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 
        0x0101026f, 0x7f04000d, 0x7f04001f, 0x7f040021, 
        0x7f040029, 0x7f0400f8, 0x7f0401d3, 0x7f0401d4, 
        0x7f0402e4, 0x7f04033a, 0x7f0403f3
      };
  public static final int[] attrSet093 = new int[]
      { 
        0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 
        0x0101012f, 0x01010130, 0x01010131, 0x7f040311, 0x7f040364
      };
  public static final int[] attrSet094 = new int[]
      { 
        0x7f0402be, 0x7f0402bf, 0x7f0402c0, 0x7f0402c1, 
        0x7f0402c2, 0x7f0402c3
      };
  public static final int[] attrSet095 = new int[]
      { 
        0x7f04002c, 0x7f040141, 0x7f0402d2, 0x7f0402d4, 0x7f0402fd, 0x7f040402
      };
  public static final int[] attrSet096 = new int[]
      { 
        0x7f0402e6, 0x7f0402e9
      };
  public static final int[] attrSet097 = new int[]
      { 
        0x7f04002f, 0x7f04011c, 0x7f040226, 0x7f0402c4, 0x7f0402d3, 0x7f04033e
      };
  public static final int[] attrSet098 = new int[]
      { 
        0x7f04012b, 0x7f040227
      };
  public static final int[] attrSet099 = new int[]
      { 
        0x7f040394, 0x7f040395, 0x7f040396
      };
  public static final int[] attrSet100 = new int[]
      { 
        0x01010155, 0x01010159, 0x010101a5, 0x7f040283, 0x7f040333
      };
  public static final int[] attrSet101 = new int[]
      { 
        0x7f040044, 0x7f040155, 0x7f0401e5, 0x7f0401e6, 0x7f0401eb, 0x7f0401ec, 
        0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f0401fe, 0x7f0401ff, 0x7f040200, 
        0x7f04021e, 0x7f0402b7
      };
  public static final int[] attrSet102 = new int[]
      { 
        0x7f0401ba, 0x7f0401ee, 0x7f0402b8, 0x7f0402ee, 0x7f0402f4
      };
  public static final int[] attrSet103 = new int[]
      { 
        0x010100b3, 0x010100d4, 0x010100dd, 0x0101011f, 
        0x7f04005e, 0x7f040138, 0x7f040139, 0x7f04014c, 
        0x7f040155, 0x7f0401ba, 0x7f0401e6, 0x7f0401e8, 
        0x7f0401ea, 0x7f0401eb, 0x7f0401ec, 0x7f0401ed, 
        0x7f0401f2, 0x7f0401f3, 0x7f0401f4, 0x7f0401f5, 
        0x7f0401f6, 0x7f0401f7, 0x7f0401f8, 0x7f0401f9, 
        0x7f0401fd, 0x7f040200, 0x7f040201, 0x7f0402b7, 
        0x7f040333, 0x7f040336, 0x7f040365, 0x7f040366, 
        0x7f040367, 0x7f040368, 0x7f0403f4
      };
  public static final int[] attrSet104 = new int[]
      { 
        0x7f0400b0, 0x7f040393
      };
  public static final int[] attrSet105 = new int[]
      { 
        0x7f04013e, 0x7f04013f, 0x7f040140, 0x7f040269, 
        0x7f0402ad, 0x7f0402b4, 0x7f0402d8, 0x7f0402e0, 
        0x7f0402ea, 0x7f0403f5, 0x7f0403f6, 0x7f0403f7
      };
  public static final int[] attrSet106 = new int[]
      { 
        0x01010176, 0x010102c9, 0x7f0402eb
      };
  public static final int[] attrSet107 = new int[]
      { 
        0x7f040359
      };
  public static final int[] attrSet108 = new int[]
      { 
        0x0101011f, 0x01010120, 0x01010136, 0x01010137, 
        0x01010138, 0x0101013c, 0x0101013f, 0x01010140
      };
  public static final int[] attrSet109 = new int[]
      { 
        0x010100dc, 0x0101031f, 0x7f04024d, 0x7f0402d3, 0x7f040419
      };
  /**
   * Holds only 0x7f0402a4, which attrSet031 keeps at index 1.
   */
  public static final int[] attrSet110 = new int[]
      { 
        0x7f0402a4
      };
  public static final int[] attrSet111 = new int[]
      { 
        0x7f0402bb, 0x7f040415
      };
  public static final int[] attrSet112 = new int[]
      { 
        0x7f0402ed, 0x7f0402f3
      };
  public static final int[] attrSet113 = new int[]
      { 
        0x010100c4, 0x010100eb, 0x010100f1, 0x7f040183, 
        0x7f040184, 0x7f040185, 0x7f040186, 0x7f040187, 
        0x7f040228, 0x7f040322, 0x7f04034c, 0x7f040352
      };
  public static final int[] attrSet114 = new int[]
      { 
        0x7f04010f
      };
  public static final int[] attrSet115 = new int[]
      { 
        0x7f04008c, 0x7f04030d
      };
  public static final int[] attrSet116 = new int[]
      { 
        0x7f0401e1
      };
  public static final int[] attrSet117 = new int[]
      { 
        0x7f040057
      };
  public static final int[] attrSet118 = new int[]
      { 
        0x010100da, 0x0101011f, 0x01010220, 0x01010264, 0x7f0400b5, 0x7f0400f1, 
        0x7f04012c, 0x7f0401b7, 0x7f0401d5, 0x7f040225, 0x7f040315, 0x7f040316, 
        0x7f04032b, 0x7f04032c, 0x7f040369, 0x7f040372, 0x7f04041a
      };
  /**
   * Runs from 0x7f04010a to 0x7f04010e, skips 0x7f04010f, then runs from 0x7f040110 to 0x7f040114.
   * So index 5 holds 0x7f040110 rather than 0x7f04010f, and the skipped value is the single entry
   * of attrSet114.
   */
  public static final int[] attrSet119 = new int[]
      { 
        0x7f04010a, 0x7f04010b, 0x7f04010c, 0x7f04010d, 
        0x7f04010e, 0x7f040110, 0x7f040111, 0x7f040112, 
        0x7f040113, 0x7f040114
      };
  public static final int[] attrSet120 = new int[]
      { 
        0x7f0400ff, 0x7f040100, 0x7f040101, 0x7f040102, 
        0x7f040103, 0x7f040104, 0x7f040105, 0x7f040333, 
        0x7f040336, 0x7f040362, 0x7f040363
      };
  public static final int[] attrSet121 = new int[]
      { 
        0x7f040077, 0x7f0400e7, 0x7f040327
      };
  public static final int[] attrSet122 = new int[]
      { 
        0x0101000e, 0x01010024, 0x01010146, 0x010102de, 
        0x010102df, 0x7f0401b8, 0x7f0401b9, 0x7f04021c, 
        0x7f04021d, 0x7f0403cd, 0x7f0403ce, 0x7f0403cf, 
        0x7f0403d0, 0x7f0403d1, 0x7f0403d5, 0x7f0403d6, 
        0x7f0403d7, 0x7f0403db, 0x7f0403f9, 0x7f0403fa, 
        0x7f0403fb, 0x7f0403fd
      };
  public static final int[] attrSet123 = new int[]
      { 
        0x7f040349, 0x7f04034a, 0x7f04034b
      };
  public static final int[] attrSet124 = new int[]
      { 
        0x0101011f, 0x7f040020, 0x7f04002d, 0x7f040041, 
        0x7f040044, 0x7f040045, 0x7f040155, 0x7f0402ae
      };
  public static final int[] attrSet125 = new int[]
      { 
        0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f04030b
      };
  public static final int[] attrSet126 = new int[]
      { 
        0x010100d0, 0x7f0400f6
      };
  public static final int[] attrSet127 = new int[]
      { 
        0x0101011c, 0x01010194, 0x01010195, 0x01010196, 
        0x0101030c, 0x0101030d
      };
  public static final int[] attrSet128 = new int[]
      { 
        0x01010199
      };
  public static final int[] attrSet129 = new int[]
      { 
        0x7f04012d
      };
  /**
   * An unbroken run of 22 values, so index i holds 0x7f040205 + i. For example, index 10 gives
   * 0x7f04020f and the last index, 21, gives 0x7f04021a.
   */
  public static final int[] attrSet130 = new int[]
      { 
        0x7f040205, 0x7f040206, 0x7f040207, 0x7f040208, 
        0x7f040209, 0x7f04020a, 0x7f04020b, 0x7f04020c, 
        0x7f04020d, 0x7f04020e, 0x7f04020f, 0x7f040210, 
        0x7f040211, 0x7f040212, 0x7f040213, 0x7f040214, 
        0x7f040215, 0x7f040216, 0x7f040217, 0x7f040218, 
        0x7f040219, 0x7f04021a
      };
  public static final int[] attrSet131 = new int[]
      { 
        0x01010124, 0x01010125, 0x01010142, 0x7f04033f, 
        0x7f040350, 0x7f040373, 0x7f040374, 0x7f040376, 
        0x7f0403d2, 0x7f0403d3, 0x7f0403d4, 0x7f0403f8, 
        0x7f0403ff, 0x7f040400
      };
  public static final int[] attrSet132 = new int[]
      { 
        0x7f040413
      };
  public static final int[] attrSet133 = new int[]
      { 
        0x01010002, 0x010100f2, 0x0101014f
      };
  /**
   * 0x7f040377 through 0x7f04038c are unbroken at indices 0 to 21. After that, 0x7f04038d and
   * 0x7f04038f are skipped, so index 22 is 0x7f04038e and index 23 is 0x7f040390, not the base
   * plus the index.
   */
  public static final int[] attrSet134 = new int[]
      { 
        0x7f040377, 0x7f040378, 0x7f040379, 0x7f04037a, 
        0x7f04037b, 0x7f04037c, 0x7f04037d, 0x7f04037e, 
        0x7f04037f, 0x7f040380, 0x7f040381, 0x7f040382, 
        0x7f040383, 0x7f040384, 0x7f040385, 0x7f040386, 
        0x7f040387, 0x7f040388, 0x7f040389, 0x7f04038a, 
        0x7f04038b, 0x7f04038c, 0x7f04038e, 0x7f040390, 
        0x7f040391, 0x7f040392
      };
  /**
   * Its last four values also appear in attrSet017, but there 0x7f04021f and 0x7f04026a sit
   * between 0x7f0401b0 and 0x7f040397. The two sets do not share a common block of positions.
   */
  public static final int[] attrSet135 = new int[]
      { 
        0x01010095, 0x01010096, 0x01010097, 0x01010098, 
        0x0101009a, 0x0101009b, 0x01010161, 0x01010162, 
        0x01010163, 0x01010164, 0x010103ac, 0x01010585, 
        0x7f0401a7, 0x7f0401b0, 0x7f040397, 0x7f0403c8
      };
  public static final int[] attrSet136 = new int[]
      { 
        0x7f0403c3
      };
  public static final int[] attrSet137 = new int[]
      { 
        0x0101000e, 0x0101009a, 0x0101011f, 0x0101013f, 
        0x01010150, 0x01010157, 0x0101015a, 0x7f040062, 
        0x7f040063, 0x7f040064, 0x7f040065, 0x7f040066, 
        0x7f040067, 0x7f040068, 0x7f040069, 0x7f04006a, 
        0x7f04006b, 0x7f04006c, 0x7f040115, 0x7f040116, 
        0x7f040117, 0x7f040118, 0x7f040119, 0x7f04011a, 
        0x7f04015a, 0x7f04015b, 0x7f04015c, 0x7f04015d, 
        0x7f04015e, 0x7f04015f, 0x7f040163, 0x7f040164, 
        0x7f040165, 0x7f040166, 0x7f040167, 0x7f040168, 
        0x7f040169, 0x7f04016c, 0x7f0401bc, 0x7f0401bd, 
        0x7f0401be, 0x7f0401bf, 0x7f0401c4, 0x7f0401c5, 
        0x7f0401c6, 0x7f0401c7, 0x7f0402f8, 0x7f0402f9, 
        0x7f0402fa, 0x7f0402fb, 0x7f0402fc, 0x7f040305, 
        0x7f040306, 0x7f040307, 0x7f04030e, 0x7f04030f, 
        0x7f040310, 0x7f040333, 0x7f040336, 0x7f040354, 
        0x7f040355, 0x7f040356, 0x7f040357, 0x7f040358, 
        0x7f04036f, 0x7f040370, 0x7f040371
      };
  public static final int[] attrSet138 = new int[]
      { 
        0x01010033
      };
  public static final int[] attrSet139 = new int[]
      { 
        0x01010034, 0x7f040160, 0x7f040161
      };
  /**
   * 0x7f0400f9 through 0x7f0400fe occupy indices 5 to 10 here and indices 3 to 8 in attrSet001.
   */
  public static final int[] attrSet140 = new int[]
      { 
        0x010100af, 0x01010140, 0x7f040074, 0x7f0400bd, 
        0x7f0400be, 0x7f0400f9, 0x7f0400fa, 0x7f0400fb, 
        0x7f0400fc, 0x7f0400fd, 0x7f0400fe, 0x7f04027d, 
        0x7f04027f, 0x7f0402af, 0x7f0402b7, 0x7f0402da, 
        0x7f0402db, 0x7f04030b, 0x7f04036a, 0x7f04036c, 
        0x7f04036d, 0x7f0403de, 0x7f0403e2, 0x7f0403e3, 
        0x7f0403e4, 0x7f0403e5, 0x7f0403e6, 0x7f0403e7, 
        0x7f0403e9, 0x7f0403ea
      };
  public static final int[] attrSet141 = new int[]
      { 
        0x01010034, 0x01010098, 0x010100d5, 0x010100f6, 
        0x0101013f, 0x01010140, 0x0101014f, 0x7f040044
      };
  /**
   * Matches, in order, indices 1 to 11 of attrSet060: index i here holds the value at index i + 1
   * there.
   */
  public static final int[] attrSet142 = new int[]
      { 
        0x01010320, 0x01010321, 0x01010322, 0x01010323, 
        0x01010324, 0x01010325, 0x01010326, 0x01010327, 
        0x01010328, 0x010103fa, 0x01010440
      };
  public static final int[] attrSet143 = new int[]
      { 
        0x010100d0, 0x7f04003a, 0x7f0400f3, 0x7f0400f4, 
        0x7f040150, 0x7f040227, 0x7f0402d0, 0x7f0402fd, 
        0x7f040353, 0x7f040401, 0x7f040403
      };
  /**
   * 0x7f0400f6 at index 0 here is index 1 of attrSet126.
   */
  public static final int[] attrSet144 = new int[]
      { 
        0x7f0400f6, 0x7f04031e, 0x7f04031f, 0x7f040320, 
        0x7f040321
      };
  public static final int[] attrSet145 = new int[]
      { 
        0x01010142, 0x01010143
      };
  public static final int[] attrSet146 = new int[]
      { 
        0x01010000, 0x010100da, 0x7f0402ef, 0x7f0402f2, 0x7f0403ca
      };
  public static final int[] attrSet147 = new int[]
      { 
        0x010100d4, 0x7f040044, 0x7f040045
      };
  /**
   * Holds only 0x010100c4. That value opens attrSet036, attrSet037, attrSet039, attrSet068 and
   * attrSet113, and it is index 1 of attrSet069.
   */
  public static final int[] attrSet148 = new int[]
      { 
        0x010100c4
      };
  /**
   * The last numbered set. Its 0x010100d0 at index 0 is also the first value of attrSet009 and
   * attrSet126.
   */
  public static final int[] attrSet149 = new int[]
      { 
        0x010100d0, 0x010100f2, 0x010100f3
      };

  /**
   * The arrays the views read by name: each name points at the array that holds that view's
   * attributes, in the same index order.
   */
  public static final int[] dotsIndicatorView = attrSet043;
  /**
   * Shares attrSet114's array, so its length is 1. Its only value, 0x7f04010f, is the one
   * attrSet119 leaves out and attrSet078 keeps at index 8. These aliases use the numbered fields
   * by simple name, so they must stay below them: Java rejects such a forward reference in a
   * static initializer at compile time.
   */
  public static final int[] roundClipRelativeLayout = attrSet114;
  /**
   * Same object as attrSet115, not a copy. Under either name index 0 is 0x7f04008c and index 1 is
   * 0x7f04030d, and an element written through one name is read back through the other.
   */
  public static final int[] sceneWithPostImagesLayout = attrSet115;
  /**
   * One element, 0x01010033, at index 0. attrSet138 and this field are the same array, so length
   * checks and reads agree whichever name is used.
   */
  public static final int[] disabledAlpha = attrSet138;
  /**
   * Points at attrSet145, whose two values are adjacent. Its index 0 value, 0x01010142, is also
   * index 0 of attrSet015 and index 2 of attrSet131.
   */
  public static final int[] verticalSeekBar = attrSet145;
}
