package com.alvabex.feature.fantasy.feature.comment;

import android.view.View;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.widget.share.LoginLayout;

/**
 * The comment pager's sign-in card: shown while the player is signed out.
 */
public class LoginCardHolder {
    public final View loginLayout;
    public final TextView loginTitleView;
    public final LoginLayout loginPanel;
    public final View loginButtonView;

    /**
     * card is the sign-in card's root. Each field is looked up under it by id and is null when the
     * layout lacks that id.
     */
    public LoginCardHolder(View card) {
        loginLayout = card;
        loginTitleView = (TextView) card.findViewById(R.id.login_title);
        loginPanel = (LoginLayout) card.findViewById(R.id.login_panel);
        loginButtonView = card.findViewById(R.id.login_button);
    }
}
