package app.sort;

import androidx.annotation.NonNull;

import app.model.Place;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts by kana reading, then name. A null sorts after any non-null value, and two nulls
 * are equal. signum limits results to -1, 0 or 1.
 */
public class StringPairComparator implements Comparator<Place>, Serializable {
  @Override
  public int compare(@NonNull Place lhs, @NonNull Place rhs) {
    int comparedValue;

    String lVal = lhs.getKana();
    String rVal = rhs.getKana();

    if (lVal == null) {
      comparedValue = (rVal == null) ? 0 : 1;
    } else if (rVal == null) {
      comparedValue = -1;
    } else {
      comparedValue = Integer.signum(lVal.compareTo(rVal));
    }
    if (comparedValue != 0) {
      return comparedValue;
    }

    lVal = lhs.getName();
    rVal = rhs.getName();

    if (lVal == null) {
      comparedValue = (rVal == null) ? 0 : 1;
    } else if (rVal == null) {
      comparedValue = -1;
    } else {
      comparedValue = Integer.signum(lVal.compareTo(rVal));
    }
    return comparedValue;
  }
}
