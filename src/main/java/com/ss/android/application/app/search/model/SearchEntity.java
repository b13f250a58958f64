/*
 * Gson-mapped response models for search: suggestion results with their keyword match ranges, and
 * trending hot words with a line count.
 */
package com.ss.android.application.app.search.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchEntity {

    public static class SuggestionResult {
        @SerializedName("suggestions")
        public ArrayList<SuggestionItem> suggestions;
    }

    public static class SuggestionItem {
        @SerializedName("keyword")
        public String keyWord;
        @SerializedName("start")
        public int start;
        /**
         * start and end mark the matched part of keyWord; the suggestion row adds one to end when
         * highlighting.
         */
        @SerializedName("end")
        public int end;
    }

    public static class SearchTrending {
        @SerializedName("lines")
        public int lines;
        @SerializedName("hot_words")
        public ArrayList<HotWord> hotWords = new ArrayList<>();

        public static class HotWord implements Serializable {
            @SerializedName("query")
            public String query = "";
            @SerializedName("type")
            public String type = "";
            @SerializedName("attribute")
            public String attribute = "";

            HotWord(String query, String type, String attribute) {
                this.query = query;
                this.type = type;
                this.attribute = attribute;
            }

            public void setQuery(String query) {
                // A null argument is ignored, keeping query non-null.
                if (query != null) { this.query = query; }
            }
        }
    }
}
