package com.ss.android.application.app.schema;

/**
 * The campaign a cold-boot or install link carried: its group, channel, search query, tag, extra
 * and where it came from. Stored once and added to the first feed requests.
 */
public class CampaignParams {
    /**
     * All fields start null; nothing here checks or fills them.
     */
    public String groupId;
    public String channelId;
    public String searchQuery;
    public String tag;
    public String extra;
    public String source;
}
