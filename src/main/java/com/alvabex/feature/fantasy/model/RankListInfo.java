package com.alvabex.feature.fantasy.model;

import com.alvabex.feature.fantasy.pb.RankData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The leaderboard as the rank screen shows it: the last game's winners, the overall ranking, and
 * the player's own place and bonus (bonuses in hundredths).
 */
public class RankListInfo {
    /** The server answered without an error. */
    public boolean valid;
    public long lastBonus;
    public long totalBonus;
    public long totalRank;
    public List<RankData.RankItemStruct> lastRankList = new ArrayList<>();
    public List<RankData.RankItemStruct> totalRankList = new ArrayList<>();

    public static RankListInfo from(RankData.client_v1_rank_response response) {
        RankListInfo info = new RankListInfo();
        info.valid = response.errNo == 0;
        info.lastBonus = response.userLastBonus;
        info.totalBonus = response.userTotalBonus;
        info.totalRank = response.totalRanking;
        if (response.lastRank != null) {
            info.lastRankList.addAll(Arrays.asList(response.lastRank));
        }
        if (response.totalRank != null) {
            info.totalRankList.addAll(Arrays.asList(response.totalRank));
        }
        return info;
    }
}
