package com.ss.android.application.article.local;

import java.util.Comparator;

/**
 * Sorts cities by listName; a null city or a null listName sorts first.
 */
class ListNameComparator implements Comparator {
        @Override
        public int compare(Object obj0, Object obj1) {
            City c0 = (City)obj0;
            City c1 = (City)obj1;
            return compareListName(c0,c1);
        }
        public int compareListName(City city0, City city1) {
            // Only the first argument is checked for null; a null second city or listName is not
            // handled here.
            if (city0 == null) return -1;
            if (city0.listName == null) return -1;
            return city0.listName.compareTo(city1.listName);
        }
    }
