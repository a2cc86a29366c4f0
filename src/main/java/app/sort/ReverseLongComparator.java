package app.sort;

import androidx.annotation.NonNull;

import app.model.Place;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Later update times come first. Null update times still sort last, because the null checks are not
 * reversed.
 */
public class ReverseLongComparator implements Comparator<Place>, Serializable {
  @Override
  public int compare(@NonNull Place lhs, @NonNull Place rhs) {
    int comparedValue;

    Long lVal = lhs.getUpdatedAt();
    Long rVal = rhs.getUpdatedAt();

    if (lVal == null) {
      comparedValue = (rVal == null) ? 0 : 1;
    } else if (rVal == null) {
      comparedValue = -1;
    } else {
      comparedValue = rVal.compareTo(lVal);
    }
    return comparedValue;
  }
}
