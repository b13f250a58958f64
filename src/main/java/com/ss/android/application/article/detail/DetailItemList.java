/*
 * Holds key/value string pairs alongside a count that is stored separately from the list.
 */
package com.ss.android.application.article.detail;

import java.util.ArrayList;

public class DetailItemList {

    public static class ListItem {
        public String key;
        public String value;
    }

    public int count;
    public ArrayList<ListItem> items;
}
