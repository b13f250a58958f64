/*
 * Static helpers that open the follower and following lists, launch account editing for a result,
 * and test whether an id belongs to the signed-in user. Both lists open the same activity class,
 * told apart by an is_follower or is_following flag. Each list is skipped when its count is zero
 * or less.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.subscribe.ClassRefs;
import com.ss.android.application.social.TopBuzzAccountModifyActivity;
import com.ss.android.application.social.utils.SocialEventLogger;
import com.ss.android.nativeprofile.ProfileInfoModel;

public class ProfileRouter {

    public static void openFollowers(Context context, ProfileInfoModel model) {
        // Does nothing for a null context or model, or when there are no followers; the anonymous
        // follower count is passed along.
        if (context == null || model == null || model.getFollowersCount() <= 0) {
            return;
        }
        Intent intent = new Intent(context, ClassRefs.firstClass);
        intent.putExtra("category_name", "");
        intent.putExtra("category_id", -1);
        intent.putExtra("is_follower", true);
        intent.putExtra("anonymous_followers", model.getAnonymousFollowers());

        intent.putExtra("user_id", model.getUserId());
        intent.putExtra("user_name", model.getName());
        intent.putExtra("is_myself", isSelf(model.getUserId()));
        context.startActivity(intent);
    }

    public static void openFollowings(Context context, ProfileInfoModel model) {
        if (context == null || model == null || model.getFollowingsCount() <= 0) {
            return;
        }
        Intent intent = new Intent(context, ClassRefs.firstClass);
        intent.putExtra("category_name", "");
        intent.putExtra("category_id", -1);
        intent.putExtra("is_following", true);
        intent.putExtra("user_id", model.getUserId());
        intent.putExtra("is_myself", isSelf(model.getUserId()));
        intent.putExtra("user_name", model.getName());
        context.startActivity(intent);
    }

    public static void openAccountModify(Fragment fragment) {
        SocialEventLogger.logSessionStart(fragment.getActivity());
        // Request code 123 is the one matched in ProfilePage.onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), TopBuzzAccountModifyActivity.class),
                123);
    }

    /**
     * A non-positive id counts as the signed-in user, so isSelf(0) is true; otherwise the id is
     * compared with the account's id.
     */
    public static boolean isSelf(long userId) {
        long selfId = SocialAccountManager.getInstance().getUserId();
        if (userId <= 0 || selfId == userId) {
            return true;
        }
        return false;
    }
}
