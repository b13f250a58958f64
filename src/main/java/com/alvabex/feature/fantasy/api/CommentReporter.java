package com.alvabex.feature.fantasy.api;

import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.model.ActivityInfo;
import com.alvabex.feature.fantasy.pb.ClientV1Comment;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the player's comments on the live room to the game's HTTP API, one at a time in order.
 */
public class CommentReporter {

    private static final CommentReporter INSTANCE = new CommentReporter();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static CommentReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the comment for the round on offer; the ids are those of the signed-in player. A
     * failed post is dropped: the comment has been shown locally already.
     */
    public void reportComment(String content, String userId, String userSecId) {
        final ClientV1Comment.client_v1_comment_request body = new ClientV1Comment.client_v1_comment_request();
        body.content = content;
        ActivityInfo activity = FantasyController.getInstance().getActivityInfo();
        if (activity != null) {
            body.activityId = activity.id;
        }
        AccountService account = DependManager.getAccountService();
        if (account != null) {
            body.userName = account.getUserName() == null ? "" : account.getUserName();
            body.avatarUrl = account.getAvatarUrl() == null ? "" : account.getAvatarUrl();
        }
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LiveEventDispatcher.post("client/v1/comment", body);
                } catch (IOException e) {
                    // dropped, see above
                }
            }
        });
    }
}
