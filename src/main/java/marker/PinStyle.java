/*
 * Enumerates marker styles as each combination of pin or thumbnail form, kind, large or small
 * size, and checked-in state, with checked-in variants only for the scene and qrscene kinds.
 * select maps a field tuple back to its constant, and withSmall and forKind call it to swap the
 * size or to start from a kind. filter returns every constant that matches the fields it is given.
 */
package marker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public enum PinStyle {

  /**
   * The arguments are pin, kind, size and checkedIn, giving 24 constants in all.
   */
  PIN_SCENE_NOT_CHECKED_IN(true, 1, 0, false),
  PIN_SCENE_CHECKED_IN(true, 1, 0, true),
  PIN_SCENE_NOT_CHECKED_IN_SMALL(true, 1, 1, false),
  PIN_SCENE_CHECKED_IN_SMALL(true, 1, 1, true),

  PIN_QRSCENE_NOT_CHECKED_IN(true, 3, 0, false),
  PIN_QRSCENE_CHECKED_IN(true, 3, 0, true),
  PIN_QRSCENE_NOT_CHECKED_IN_SMALL(true, 3, 1, false),
  PIN_QRSCENE_CHECKED_IN_SMALL(true, 3, 1, true),

  PIN_ACTION(true, 0, 0, false),
  PIN_ACTION_SMALL(true, 0, 1, false),

  PIN_FACILITY(true, 2, 0, false),
  PIN_FACILITY_SMALL(true, 2, 1, false),

  THUMBNAIL_WITH_PIN_SCENE_NOT_CHECKED_IN(false, 1, 0, false),
  THUMBNAIL_WITH_PIN_SCENE_CHECKED_IN(false, 1, 0, true),
  THUMBNAIL_WITH_PIN_SCENE_NOT_CHECKED_IN_SMALL(false, 1, 1, false),
  THUMBNAIL_WITH_PIN_SCENE_CHECKED_IN_SMALL(false, 1, 1, true),

  THUMBNAIL_WITH_PIN_QRSCENE_NOT_CHECKED_IN(false, 3, 0, false),
  THUMBNAIL_WITH_PIN_QRSCENE_CHECKED_IN(false, 3, 0, true),
  THUMBNAIL_WITH_PIN_QRSCENE_NOT_CHECKED_IN_SMALL(false, 3, 1, false),
  THUMBNAIL_WITH_PIN_QRSCENE_CHECKED_IN_SMALL(false, 3, 1, true),

  THUMBNAIL_WITH_PIN_ACTION(false, 0, 0, false),
  THUMBNAIL_WITH_PIN_ACTION_SMALL(false, 0, 1, false),

  THUMBNAIL_WITH_PIN_FACILITY(false, 2, 0, false),
  THUMBNAIL_WITH_PIN_FACILITY_SMALL(false, 2, 1, false),
  ;

  private final boolean pin;
  private final int kind;  // 0:Action / 1:Scene / 2:Facility / 3:QRscene
  private final int size;  // 0:Large / 1:Small
  private final boolean checkedIn;

  PinStyle(boolean pin, int kind, int size, boolean checkedIn) {
    this.pin = pin;
    this.kind = kind;
    this.size = size;
    this.checkedIn = checkedIn;
  }

  @NonNull
  private static PinStyle select(boolean pin, int kind, int size, boolean checkedIn) {
    final PinStyle style;
    boolean large = (0 == size);
    switch (kind) {
      case 0:  // action
        return large ? (pin ? PIN_ACTION :
                        THUMBNAIL_WITH_PIN_ACTION) :
                       (pin ? PIN_ACTION_SMALL :
                        THUMBNAIL_WITH_PIN_ACTION_SMALL);
      case 1:  // scene
        return large ? (pin ? (checkedIn ? PIN_SCENE_CHECKED_IN :
                        PIN_SCENE_NOT_CHECKED_IN) :
                       (checkedIn ? THUMBNAIL_WITH_PIN_SCENE_CHECKED_IN :
                        THUMBNAIL_WITH_PIN_SCENE_NOT_CHECKED_IN)) :
                     (pin ? (checkedIn ? PIN_SCENE_CHECKED_IN_SMALL :
                        PIN_SCENE_NOT_CHECKED_IN_SMALL) :
                       (checkedIn ? THUMBNAIL_WITH_PIN_SCENE_CHECKED_IN_SMALL :
                        THUMBNAIL_WITH_PIN_SCENE_NOT_CHECKED_IN_SMALL));
      case 2: // facility
        return large ? (pin ? PIN_FACILITY :
                        THUMBNAIL_WITH_PIN_FACILITY) :
                       (pin ? PIN_FACILITY_SMALL :
                        THUMBNAIL_WITH_PIN_FACILITY_SMALL);
      case 3: // qrscene
        return large ? (pin ? (checkedIn ? PIN_QRSCENE_CHECKED_IN :
                       PIN_QRSCENE_NOT_CHECKED_IN) :
                       (checkedIn ? THUMBNAIL_WITH_PIN_QRSCENE_CHECKED_IN :
                       THUMBNAIL_WITH_PIN_QRSCENE_NOT_CHECKED_IN)) :
                     (pin ? (checkedIn ? PIN_QRSCENE_CHECKED_IN_SMALL :
                       PIN_QRSCENE_NOT_CHECKED_IN_SMALL) :
                       (checkedIn ? THUMBNAIL_WITH_PIN_QRSCENE_CHECKED_IN_SMALL :
                       THUMBNAIL_WITH_PIN_QRSCENE_NOT_CHECKED_IN_SMALL));
      // A kind outside 0 to 3 gets the facility styles.
      default:
        style = large ? (pin ? PIN_FACILITY :
                         THUMBNAIL_WITH_PIN_FACILITY) :
                        (pin ? PIN_FACILITY_SMALL :
                         THUMBNAIL_WITH_PIN_FACILITY_SMALL);
        break;
    }
    return style;
  }

  @NonNull
  public static PinStyle withSmall(PinStyle style, boolean small) {
    return select(style.isPin(), style.getKind(), small ? 1 : 0, style.isCheckedIn());
  }

  @Nullable
  public static PinStyle forKind(int kind, boolean pin, boolean checkedIn, boolean small) {
    if (kind < 0) {
      return null;
    }
    final PinStyle style;
    switch (kind) {
      case 0:  // action
        style = select(pin, 0, small ? 1 : 0, false);
        break;
      case 1:  // scene
        style = select(pin, 1, small ? 1 : 0, checkedIn);
        break;
      case 2: // facility
        style = select(pin, 2, small ? 1 : 0, false);
        break;
      case 3: // qrscene
        style = select(pin, 3, small ? 1 : 0, checkedIn);
        break;
      default:
        style = null;
        break;
    }
    return style;
  }

  @NonNull
  public static List<PinStyle> filter(boolean pin, @Nullable Integer kind, @Nullable Integer size, @Nullable Boolean checkedIn) {
    List<PinStyle> match = new ArrayList<>();
    for (PinStyle style : PinStyle.values()) {
      // All four terms are evaluated even after one is false, which changes nothing because none
      // has side effects.
      boolean add = (pin == style.isPin()) &
                    (null == kind    || kind.equals(style.getKind())) &
                    (null == size    || size.equals(style.getSize())) &
                    (null == checkedIn || checkedIn.equals(style.isCheckedIn()));
      if (add) {
        match.add(style);
      }
    }
    return match;
  }

  public int getSize() {
    return size;
  }

  public int getKind() {
    return kind;
  }

  public boolean isCheckedIn() {
    return checkedIn;
  }

  public boolean isPin() {
    return pin;
  }
}
