/*
 * Holds the account row of the Me list, which switches between a sign-in panel and a signed-in
 * profile panel. The constructor builds the sign-in panel once from the configured platform order:
 * up to three available platform icons followed by a More view. After construction,
 * setOnClickListeners gives one listener to every clickable part. refresh picks the panel from
 * SocialAccountManager's login state. register attaches a login listener that refreshes the row
 * after each auth result, and unregister removes it.
 */
package com.ss.android.application.app.me.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.LegalTextUtils;
import com.ss.android.application.app.display.AccountSettingsModel;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.guide.GuideSharedPrefs;
import com.ss.android.application.social.TopBuzzAccountModifyLiteActivity;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.application.social.utils.LoginTypeChecker;
import com.ss.android.application.social.utils.TopbuzzLoginPlatformProvider;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginHolder extends MeViewHolder {

    /**
     * Stays public so callers can compare the clicked view against it; it and the other click
     * targets all share the listener from setOnClickListeners.
     */
    public RelativeLayout loggedInLayout;
    private LinearLayout platformIconLayout;
    public FrameLayout loginMoreView; // more view
    private TextView profile;
    private TextView userName;
    public ShiningView shiningView;
    private SSImageView avatar;
    private LinearLayout loginLayout;
    /**
     * Created on the first register call and then reused, so unregister removes the same instance
     * that register added.
     */
    private AuthResultListener accountListener;

    public AccountLoginHolder(View v, Context context) {
        super(v);
        // Replaces the view's own context that MeViewHolder stored. The Activity checks in
        // showLoggedIn and register depend on this passed context.
        this.context = context;
        loginLayout = v.findViewById(R.id.log_in_layout);
        platformIconLayout = v.findViewById(R.id.platform_icon_layout);
        loggedInLayout = v.findViewById(R.id.logged_in_layout);
        final TextView legalText = v.findViewById(R.id.legal_text);
        LegalTextUtils.applyLegalText(this.context, legalText, R.string.signin_legal_notice,
                R.string.signin_terms_of_use, R.string.signin_privacy_policy, 0);
        avatar = v.findViewById(R.id.avatar);
        shiningView = v.findViewById(R.id.shining_view);
        userName = v.findViewById(R.id.logged_in_user_name);
        profile = v.findViewById(R.id.profile);
        //取平台顺序，用来判断是否要显示“More”按钮
        List<String> orderList_from_json = AccountSettingsModel.getInstance().loginPlatformOrder.getValue();
        //过滤不可用的登录方式，用来判断是否要显示“More”按钮
        List<String> orderList = new ArrayList<>();
        // Keeps the configured order but drops platforms that LoginTypeChecker reports as
        // unavailable, so an unavailable platform never takes one of the three icon slots.
        for (String platform : orderList_from_json) {
            if (LoginTypeChecker.isLoginTypeAvailable(platform)) {
                orderList.add(platform);
            }
        }

        // The More button counts only available platforms. With five available, three icons show
        // and More is visible. With exactly three, all three show and More is gone.
        boolean isAddMoreButton = orderList.size() > 3;
        // Both sizes are converted from dp to pixels: an 8dp margin on each side and a 56dp square
        // for each icon.
        int marginHorizontal = (int) ViewUtils.dpToPx(v.getContext(), 8);
        int sizeIcon = (int) ViewUtils.dpToPx(v.getContext(), 56);
        int j = 0;
        TopbuzzLoginPlatformProvider loginIconHelper = TopbuzzLoginPlatformProvider.Companion.getInstance();
        // show logic:  show firstly 3 icons + moreView
        for (int i = 0; j < 3 && i < orderList.size(); i++) {
            // i and j advance together, so j < 3 caps the loop at three icons and i < size stops
            // it early when fewer are available.
            SSImageView imageView = new SSImageView(v.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // The platform key goes in the view's tag. Every icon later gets the same listener, so
            // the tag is what tells them apart.
            imageView.setTag(orderList.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeIcon, sizeIcon);
            params.rightMargin = marginHorizontal;
            params.leftMargin = marginHorizontal;
            platformIconLayout.addView(imageView, params);
            // 设置图标
            loginIconHelper.setIcon(imageView, orderList.get(i));
            // 设置圆形背景
            loginIconHelper.setCircleBackground(imageView, orderList.get(i));
            j++;
        }

        // create a moreView:
        loginMoreView = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.account_login_more, platformIconLayout, false);

        // modify marginHorizontal:
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginMoreView.getLayoutParams();
        // The More view is inflated with attachToRoot false, so it already has LinearLayout params
        // whose margins can be set before it is added. It is added after the loop, so it always
        // sits after the icons.
        layoutParams.rightMargin = marginHorizontal;
        layoutParams.leftMargin = marginHorizontal;
        loginMoreView.setLayoutParams(layoutParams);

        // add moreView to platformIconLayout:
        platformIconLayout.addView(loginMoreView);

        // set visibility:
        if (isAddMoreButton) {
            // The More view is always in the layout; only its visibility depends on the platform
            // count.
            ViewUtils.setVisibilitySafely(loginMoreView, View.VISIBLE);
        } else {
            ViewUtils.setVisibilitySafely(loginMoreView, View.GONE);
        }
    }

    /**
     * Must run after the constructor has built the icons, because it walks the icons already in
     * platformIconLayout.
     */
    public void setOnClickListeners(View.OnClickListener clickListener) {
        // logged in layout:
        loggedInLayout.setOnClickListener(clickListener);

        // more platforms icon:
        loginMoreView.setOnClickListener(clickListener);
        shiningView.setOnClickListener(clickListener);

        // only the platform icons, not the more view
        int iconCount = platformIconLayout.getChildCount();
        for (int i = 0; i < iconCount; ++i) {
            View childView = platformIconLayout.getChildAt(i);
            // The instanceof check skips the FrameLayout More view, which already got the listener
            // above.
            if (childView instanceof SSImageView)
                childView.setOnClickListener(clickListener);
        }
    }

    @Override
    public void bind() {
    }

    /**
     * Each call reads the current login state, so it can be called repeatedly and the right panel
     * is shown each time.
     */
    public void refresh() {
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            showLoggedIn();
        } else {
            showLoggedOut();
        }
    }

    private void showLoggedOut() {
        ViewUtils.setVisibilitySafely(loginLayout, View.VISIBLE);
        ViewUtils.setVisibilitySafely(loggedInLayout, View.GONE);
    }

    private void showLoggedIn() {
        ViewUtils.setVisibilitySafely(loginLayout, View.GONE);
        ViewUtils.setVisibilitySafely(loggedInLayout, View.VISIBLE);
        // The user name is trimmed of surrounding whitespace before display.
        userName.setText(SocialAccountManager.getInstance().getUserName().trim());
        ShiningViewUtils.bindAuthJson(shiningView, SocialAccountManager.getInstance().getBindingToken());
        // The avatar is only loaded while the context is an Activity that isn't finishing;
        // otherwise the avatar view keeps what it had. An empty URL also skips loading.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            String avatarUrl = SocialAccountManager.getInstance().getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                VectorDrawableCompat drawable = VectorDrawableCompat.create(
                        context.getResources(),
                        R.drawable.vector_pic_face,
                        null);
                // The vector face drawable is passed to the loader together with the avatar URL.
                GlideImageLoader2.loadImage(context, avatarUrl, avatar, drawable);
            }
        }
    }

    public void register() {
        if (accountListener == null) {
            accountListener = new AuthResultListener() {
                @Override
                public void onResult(boolean success, int accState) {
                    // The listener ignores success and accState. After any result it may open the
                    // profile editor, tagged with the me_tab source, and then refreshes the row.
                    if (context instanceof Activity && GuideSharedPrefs.getInstance().shouldModifyProfile()) {
                        TopBuzzAccountModifyLiteActivity.open((Activity) context, "me_tab", null);
                    }
                    refresh();
                }
            };
        }
        SocialAccountManager.getInstance().addLoginListener(accountListener);
    }

    public void unregister() {
        SocialAccountManager.getInstance().removeLoginListener(accountListener);
    }
}
