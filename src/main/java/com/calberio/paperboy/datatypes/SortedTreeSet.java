package com.calberio.paperboy.datatypes;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Orders String-to-Integer map entries by value, largest first.
 */
public class SortedTreeSet extends TreeSet<Map.Entry<String, Integer>> {

    private static final long serialVersionUID = 7743411044128530840L;

    public SortedTreeSet() {
        super(new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return compareByValueDescending((Map.Entry<String, Integer>) arg0, (Map.Entry<String, Integer>) arg1);
            }

            // Note: this comparator imposes orderings that are inconsistent with equals.
            // Larger values come first, for descending order.
            public int compareByValueDescending(Map.Entry<String, Integer> arg0, Map.Entry<String, Integer> arg1) {
                // Never returns 0, so entries with equal values are all kept; a newly added entry
                // sorts ahead of earlier ones with the same value. A null value throws
                // NullPointerException on unboxing.
                return arg0.getValue() >= arg1.getValue() ? -1 : 1;
            }
        });
    }
}
