/*
 * Orders map keys by their mapped values, largest first, breaking ties by ascending key. Every
 * compared key must map to a non-null value.
 */
package app.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

public class ValueDescendingComparator implements Comparator<Integer>, Serializable {

    private final Map<Integer, Integer> values;

    public ValueDescendingComparator(Map<Integer, Integer> values) {
        this.values = values;
    }

    @Override
    public int compare(Integer firstKey, Integer secondKey) {
        // Example: with values {1:5, 2:9}, compare(1, 2) evaluates compare(9, 5) > 0, so key 2
        // sorts first.
        int byValue = Integer.compare(values.get(secondKey), values.get(firstKey));
        return byValue != 0 ? byValue : Integer.compare(firstKey, secondKey);
    }
}
