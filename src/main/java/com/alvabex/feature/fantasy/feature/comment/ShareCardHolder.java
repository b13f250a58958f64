package com.alvabex.feature.fantasy.feature.comment;

import android.view.View;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.widget.share.ShareLayout;

/**
 * The comment pager's share card: shown once the player is signed in.
 */
public class ShareCardHolder {
    public final View shareLayout;
    public final TextView shareTitleView;
    public final TextView inviteCodeView;
    public final ShareLayout sharePanel;
    public final TextView inviteCodeTextView;
    public final View shareFriendView;

    /**
     * card is the share card's root. Each field is looked up under it by id and is null when the
     * layout lacks that id. A cast fails when the view there has another type.
     */
    public ShareCardHolder(View card) {
        shareLayout = card;
        shareTitleView = (TextView) card.findViewById(R.id.share_title);
        inviteCodeView = (TextView) card.findViewById(R.id.invite_code);
        sharePanel = (ShareLayout) card.findViewById(R.id.share_panel);
        inviteCodeTextView = (TextView) card.findViewById(R.id.invite_code_text);
        shareFriendView = card.findViewById(R.id.share_friend);
    }
}
