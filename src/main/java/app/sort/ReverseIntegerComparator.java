package app.sort;

import androidx.annotation.NonNull;

import app.model.Place;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts by score descending and breaks ties by order ascending, with nulls last in both keys. For
 * example, two scores of 7 with orders 2 and 1 put order 1 first.
 */
public class ReverseIntegerComparator implements Comparator<Place>, Serializable {
  @Override
  public int compare(@NonNull Place lhs, @NonNull Place rhs) {
    int comparedValue;

    Integer lVal = lhs.getScore();
    Integer rVal = rhs.getScore();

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

    lVal = lhs.getOrder();
    rVal = rhs.getOrder();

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
