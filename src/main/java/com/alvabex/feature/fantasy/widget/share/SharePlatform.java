package com.alvabex.feature.fantasy.widget.share;

/**
 * An app the game's content can be shared to.
 */
public class SharePlatform {
    private final String platformName;
    /**
     * Null when the target is not one app; sharing then leaves the app choice to the system.
     */
    private final String packageName;
    private final int iconRes;
    private final int labelRes;

    /**
     * Package-private, so targets are made only within this package.
     */
    SharePlatform(String platformName, String packageName, int iconRes, int labelRes) {
        this.platformName = platformName;
        this.packageName = packageName;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
