package app.sort;

import androidx.annotation.NonNull;

import app.model.Place;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Favorite and priority sort descending, and tag id sorts ascending. In all three keys null goes
 * last, whatever the direction. For example, favorites 1, null and 0 sort as 1, 0, null.
 */
public class IntegerFieldsComparator implements Comparator<Place>, Serializable {
  @Override
  public int compare(@NonNull Place lhs, @NonNull Place rhs) {
    int comparedValue;

    Integer lVal = lhs.getFavorite();
    Integer rVal = rhs.getFavorite();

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

    lVal = lhs.getPriority();
    rVal = rhs.getPriority();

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
