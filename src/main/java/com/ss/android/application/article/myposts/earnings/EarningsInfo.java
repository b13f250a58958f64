/*
 * Gson-mapped earnings payload holding settlement and invite URLs, an amount string and a banner
 * list, compared by value over those four fields.
 */
package com.ss.android.application.article.myposts.earnings;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.cycleviewpager.CycleBanner;

import java.util.ArrayList;

public class EarningsInfo {
    @SerializedName("settlement_url")
    public String getMyEarningsUrl;
    @SerializedName("invite_url")
    public String inviteFriendsUrl;
    @SerializedName("earning_amount")
    public String myEarning;
    @SerializedName("banners")
    public ArrayList<CycleBanner> banners;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means a subclass instance never equals an
        // EarningsInfo.
        if (o == null || getClass() != o.getClass()) return false;

        EarningsInfo that = (EarningsInfo) o;

        if (getMyEarningsUrl != null ? !getMyEarningsUrl.equals(that.getMyEarningsUrl) : that.getMyEarningsUrl != null)
            return false;
        if (myEarning != null ? !myEarning.equals(that.myEarning) : that.myEarning != null)
            return false;
        if (inviteFriendsUrl != null ? !inviteFriendsUrl.equals(that.inviteFriendsUrl) : that.inviteFriendsUrl != null)
            return false;
        return banners != null ? banners.equals(that.banners) : that.banners == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects hash equally. For
        // example, with only myEarning set to "1" the running result goes 0, 0, 49, then 31*49 =
        // 1519.
        int result = banners != null ? banners.hashCode() : 0;
        result = 31 * result + (getMyEarningsUrl != null ? getMyEarningsUrl.hashCode() : 0);
        result = 31 * result + (myEarning != null ? myEarning.hashCode() : 0);
        result = 31 * result + (inviteFriendsUrl != null ? inviteFriendsUrl.hashCode() : 0);
        return result;
    }
}
