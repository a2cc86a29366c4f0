/*
 * Names the sort orders for places, each backed by one Comparator of Place. Each constant builds
 * its comparator once, so getComparator returns the same shared instance every time.
 */
package app.util;

import java.util.Comparator;

import app.model.Place;
import app.sort.IntegerFieldsComparator;
import app.sort.LongFieldComparator;
import app.sort.ReverseIntegerComparator;
import app.sort.ReverseLongComparator;
import app.sort.StringPairComparator;

public enum SortMode {
    Recommendation(new ReverseIntegerComparator()),
    Recent(new ReverseLongComparator()),
    Area(new LongFieldComparator()),
    AToZ(new StringPairComparator()),
    Favorite(new IntegerFieldsComparator());

    private final Comparator<Place> comparator;

    SortMode(Comparator<Place> comparator) {
        this.comparator = comparator;
    }

    public Comparator<Place> getComparator() {
        return comparator;
    }
}
