/*
 * Gson-mapped dislike settings: one report option, one block option and a list of further options,
 * each read under its @SerializedName key.
 */
package com.ss.android.framework.statistic.event;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DislikeConfig {
    @SerializedName("report") public DislikeOption report;
    @SerializedName("block") public DislikeOption block;
    @SerializedName("dislike_options") public List<DislikeOption> dislike_options;


    public static class DislikeOption extends ConfigState {

        @SerializedName("title") public String title;
        @SerializedName("sub_title") public String sub_title;
        @SerializedName("type") public int type;
        /**
         * Read from the JSON key target_type, not target.
         */
        @SerializedName("target_type") public String target;
    }
}
