package com.ss.android.share;

import com.google.gson.annotations.SerializedName;

/**
 * The app the system share (action 8) goes to straight away: its package, its icon's address and
 * its name, kept in the share settings.
 */
public class ShareChannelItem {
    /**
     * Gson maps by these names, so the fields can be renamed without changing the stored JSON.
     */
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("icon")
    private String icon;
    @SerializedName("name")
    private String name;

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
