/*
 * Orders cities by listName, placing null cities first and then null names.
 */
package com.ss.android.application.article.local;

import java.util.Comparator;

/**
 * Raw Comparator: compare casts both arguments, so anything other than a City or null throws
 * ClassCastException.
 */
class ListNameComparator implements Comparator {
        @Override
        public int compare(Object obj0, Object obj1) {
            City c0 = (City)obj0;
            City c1 = (City)obj1;
            return compareListName(c0,c1);
        }
        public int compareListName(City city0, City city1) {
            // A null city sorts before all others, then a city with a null listName.
            if (city0 == null) return city1 == null ? 0 : -1;
            if (city1 == null) return 1;
            if (city0.listName == null) return city1.listName == null ? 0 : -1;
            if (city1.listName == null) return 1;
            // Case counts: "Zurich" sorts before "amsterdam" because 'Z' (90) is below 'a' (97).
            return city0.listName.compareTo(city1.listName);
        }
    }
