package com.bytedance.common.antifraud.appinfo;

import java.io.File;

/**
 * One entry of the server's risk list ("riskdir"): a name and the path whose presence on the
 * device is reported.
 */
public class AppInfoEntry {
    public final String name;
    public final String path;

    public AppInfoEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public boolean exists() {
        // A null or empty path counts as absent without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }
}
