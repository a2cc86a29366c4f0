package app.sort;

import androidx.annotation.NonNull;

import app.model.Place;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts by priority descending and breaks ties by tag id ascending, with nulls last in both keys.
 * For example, two priorities of 7 with tag ids 2 and 1 put tag id 1 first.
 */
public class ReverseIntegerComparator implements Comparator<Place>, Serializable {
  @Override
  public int compare(@NonNull Place lhs, @NonNull Place rhs) {
    int comparedValue;

    Integer lVal = lhs.getPriority();
    Integer rVal = rhs.getPriority();

    if (lVal == null) {
      comparedValue = (rVal == null) ? 0 : 1;
    } else if (rVal == null) {
      comparedValue = -1;
    } else {
      comparedValue = rVal.compareTo(lVal);
    }
    if (comparedValue != 0) {
      return comparedValue;
    }

    lVal = lhs.getTagId();
    rVal = rhs.getTagId();

    if (lVal == null) {
      comparedValue = (rVal == null) ? 0 : 1;
    } else if (rVal == null) {
      comparedValue = -1;
    } else {
      comparedValue = lVal.compareTo(rVal);
    }
    return comparedValue;
  }
}
