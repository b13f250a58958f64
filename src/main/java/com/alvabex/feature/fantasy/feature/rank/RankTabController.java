package com.alvabex.feature.fantasy.feature.rank;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.feature.fantasy.model.RankListInfo;
import com.alvabex.feature.fantasy.pb.RankData;

/**
 * The leaderboard's header: the first three of the overall ranking, shown on the overall tab only.
 */
public class RankTabController {

    private final RecyclerView recyclerView;
    private final LinearLayout header;
    private final TextView[] podium = new TextView[3];
    private RankListInfo rankInfo;
    private boolean lastRank;

    public RankTabController(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < podium.length; i++) {
            podium[i] = new TextView(context);
            header.addView(podium[i]);
        }
    }

    public View getHeader() {
        return header;
    }

    public void setRankInfo(RankListInfo rankInfo) {
        this.rankInfo = rankInfo;
        for (int i = 0; i < podium.length; i++) {
            RankData.RankItemStruct item = rankInfo != null && rankInfo.totalRankList.size() > i
                    ? rankInfo.totalRankList.get(i) : null;
            String name = item == null || item.user == null || item.user.userName == null ? "-" : item.user.userName;
            podium[i].setText((i + 1) + "  " + name + (item == null ? "" : "  " + item.bonus / 100d));
        }
        onTabSwitched(lastRank);
    }

    /** Shows the header on the overall tab and hides it on the last game's tab. */
    public void onTabSwitched(boolean lastRank) {
        this.lastRank = lastRank;
        header.setVisibility(lastRank ? View.GONE : View.VISIBLE);
        recyclerView.scrollToPosition(0);
    }

    public void selectLastRank() {
        onTabSwitched(true);
    }

    public void selectAllRank() {
        onTabSwitched(false);
    }
}
