package app.sort;

import androidx.annotation.NonNull;

import app.model.Place;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Priority and score sort descending, and order sorts ascending. In all three keys null goes last,
 * whatever the direction. For example, priorities 5, null and 3 sort as 5, 3, null.
 */
public class IntegerFieldsComparator implements Comparator<Place>, Serializable {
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

    lVal = lhs.getScore();
    rVal = rhs.getScore();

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
