package app.sort;

import androidx.annotation.NonNull;

import app.model.Place;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts ascending by area code. A null area code sorts after every non-null one, and two nulls
 * compare equal.
 */
public class LongFieldComparator implements Comparator<Place>, Serializable {
  @Override
  public int compare(@NonNull Place lhs, @NonNull Place rhs) {
    int comparedValue;

    Long lVal = lhs.getAreaCode();
    Long rVal = rhs.getAreaCode();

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
