/*
 * Shares a user profile and shows its avatar full screen. The controller's page fragment supplies
 * the context, activity and event parameters for an ArticleShareHelper that is built once in the
 * constructor. Each share path wraps the current profile into an Article in prepareShareArticle
 * and writes the homepage type and ids into the event params. The helper then opens a share dialog
 * or shares straight to one platform. The avatar viewer reports back through the ShareListener
 * callbacks, which take the same share path.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.nativeprofile.entry.ProfileLinkOpener;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.largeimage.LargeImageFragment;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileSharePresenter implements LargeImageFragment.ShareListener {
    private Article article;
    private ProfileInfoModel profile;
    private NativeProfileController controller;
    private Context context;
    private final ItemActionManager batchActions;
    private LargeImageFragment imageViewer;
    private ArticleShareHelper shareHelper;
    private EventParams eventParams;

    /**
     * The controller and its page must be non-null here, because both are dereferenced at once,
     * and the page's activity must be an AbsActivity for the cast to succeed; canShare guards only
     * later calls.
     */
    public ProfileSharePresenter(
            ProfileInfoModel profile, NativeProfileController controller) {
        this.profile = profile;
        this.controller = controller;
        context = controller.getPage().getContext();

        batchActions = new ItemActionManager(context, AppData.getInstance());

        eventParams = new EventParams(controller.getPage().getEventParamHelper(), this.getClass());
        // share_type is fixed to user for every share made through this presenter.
        eventParams.putString("share_type", "user");

        // constructor for profile
        shareHelper =
                new ArticleShareHelper(
                        (AbsActivity) controller.getPage().getActivity(),
                        eventParams,
                        this.batchActions,
                        203);
    }

    /**
     * Takes effect on the next share, because the article is rebuilt from the profile each time.
     */
    public void setProfile(ProfileInfoModel profile) {
        this.profile = profile;
    }

    public void onPageEvent(String event, String extra) {
        if (!canShare()) {
            return;
        }
    }

    public void shareProfile() {
        if (!canShare()) {
            return;
        }

        prepareShareArticle();
        shareHelper.showShareDialogForType(
                article, StatEventParams.ViewTypeRegistry.HOMEPAGE, 2);
    }

    public void showAvatarLargeImage(View anchorView) {
        if (!canShare()) {
            return;
        }

        ImageInfo info = new ImageInfo(profile.getAvatarUrl(), null);
        info.mImageInfoUrl = profile.getAvatarUrl();
        // The URL is checked only after the ImageInfo is built, so an empty avatar URL returns
        // without opening the viewer.
        if (TextUtils.isEmpty(profile.getAvatarUrl())) {
            return;
        }

        List<ImageInfo> list = new ArrayList<>(1);
        list.add(info);

        // The start rect is a zero-height line across the full screen width at y = (screenHeight +
        // anchorHeight) / 2; a 1920 screen and a 200 anchor put it at 1060.
        Rect startLocation = new Rect();
        startLocation.top =
                (ViewUtils.getScreenHeight(context) + anchorView.getHeight())
                        / 2;
        startLocation.left = 0;
        startLocation.right = ViewUtils.getScreenWidth(context);
        startLocation.bottom =
                (ViewUtils.getScreenHeight(context) + anchorView.getHeight())
                        / 2;

        // Kept in a field so that dismissImageViewer can close it later.
        imageViewer = LargeImageFragment.newInstance(list, null, 0);
        imageViewer.setListener(this);
        imageViewer.show(
                controller.getPage().getActivity(),
                controller.getPage().getFragmentManager(),
                profile.getAvatarUrl(),
                startLocation,
                false,
                false);
    }

    /**
     * Closes the avatar viewer only while it is resumed and reports whether it did so.
     */
    public boolean dismissImageViewer() {
        if (null != imageViewer && imageViewer.isResumed2()) {
            imageViewer.close();
            return true;
        }

        return false;
    }

    /**
     * Compares with the signed-in account's user id; the result sets homepage_type and is passed
     * to the link opener.
     */
    protected boolean isOwnProfile() {
        return profile.getUserId()
                == SocialAccountManager.getInstance().getUserId();
    }

    /**
     * True only when the controller, the profile and the controller's page all exist.
     */
    private boolean canShare() {
        if (null == controller
                || null == profile
                || null == controller.getPage()) {
            return false;
        }

        return true;
    }

    /**
     * Closing the avatar viewer opens the profile share dialog under the immersive image view
     * type.
     */
    @Override
    public void onClose() {
        if (!canShare()) {
            return;
        }

        prepareShareArticle();
        shareHelper.showShareDialogForType(
                article,
                StatEventParams.ViewTypeRegistry.DETAIL_IMAGE_IMMERSIVE,
                2);
    }

    /**
     * Shares straight to the platform picked in the viewer, identified by the action's id, with
     * the article rebuilt first.
     */
    @Override
    public void onShareClick(
            ShareAction shareAction,
            EventParams eventParams) {
        if (!canShare()) {
            return;
        }

        prepareShareArticle();
        shareHelper.shareToPlatform(
                article, shareAction.getId(), StatEventParams.ViewTypeRegistry.DETAIL_IMAGE_IMMERSIVE);
    }

    /**
     * Rebuilds the article from the current profile on each call. The title is the
     * profile_share_text format filled with the name. The brief intro joins the counts with
     * localized labels: followings 12 and followers 340 give "12 <following label> · 340 <follower
     * label>".
     */
    private void prepareShareArticle() {
        // Wrap the profile to an article
        article = new Article(0, profile.getUserId(), 0);
        String description =
                String.format(
                        context.getResources().getString(R.string.profile_share_text),
                        profile.getName());

        article.mShareUrl = profile.getShareUrl();
        article.mTitle = description;
        article.mAuthorName = profile.getName();
        article.mAuthorAvatar = new ImageInfo(profile.getAvatarUrl(), null);
        article.mAuthorAvatar.mLocalUri = profile.getAvatarUrl();
        article.mMediaId = profile.getUserId();
        article.mWrapType = 1;
        article.mAuthorBriefIntro =
                profile.getFollowingsCount()
                        + " "
                        + context.getString(R.string.profile_following)
                        + " · "
                        + profile.getFollowersCount()
                        + " "
                        + context.getString(R.string.profile_follower);
        article.mContent = profile.getDescription();
        article.authorVerify = profile.getVerify();

        // homepage_type tells the signed-in user's own profile apart from another user's; media_id
        // and user_id are overwritten on each call.
        eventParams.putObject(
                "homepage_type", isOwnProfile() ? "own_user_homepage" : "other_user_homepage");
        eventParams.putLong("media_id", profile.getMediaId());
        eventParams.putLong("user_id", profile.getUserId());

        // The page reference is set only when the controller also implements EventReporter.
        if (controller instanceof EventReporter) {
            shareHelper.setPageRef((EventReporter) controller);
        }
        shareHelper.setPageType(5);
    }

    /**
     * Requires a non-null profile; it opens the same homepage share dialog as shareProfile, with a
     * different last argument.
     */
    public void shareProfileToTimeline() {
        prepareShareArticle();
        shareHelper.showShareDialogForType(
                article,
                StatEventParams.ViewTypeRegistry.HOMEPAGE,
                18);
    }

    /**
     * Opens the profile's verify link with the homepage source, the user id as a string and the
     * own-profile flag; nothing happens when no profile is set.
     */
    public void logHomepageVerify() {
        if (profile != null) {
            ProfileLinkOpener.openLink(
                    profile.getVerify(),
                    "homepage",
                    String.valueOf(profile.getUserId()),
                    isOwnProfile());
        }
    }
}
