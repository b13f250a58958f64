package com.alvabex.feature.fantasy.presenter;

import android.os.Handler;
import android.os.Looper;

import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.api.RankDataSource;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.model.RankListInfo;
import com.alvabex.feature.fantasy.pb.RankData;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the leaderboard from the game's HTTP API and hands it to the attached screen on the main
 * thread; a detached screen is told nothing.
 */
public class RankPresenter {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile RankDataSource.RankCallback<RankListInfo> view;

    public void attach(RankDataSource.RankCallback<RankListInfo> view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public void loadRankList() {
        final RankData.client_v1_rank_request body = new RankData.client_v1_rank_request();
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RankListInfo result;
                try {
                    result = RankListInfo.from(MessageNano.mergeFrom(new RankData.client_v1_rank_response(),
                            LiveEventDispatcher.post("client/v1/rank", body)));
                } catch (IOException e) {
                    result = null;
                }
                final RankListInfo delivered = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        RankDataSource.RankCallback<RankListInfo> target = view;
                        if (target == null) {
                            return;
                        }
                        if (delivered != null) {
                            target.onRankInfoLoaded(delivered);
                        } else {
                            target.onRankLoadFailed();
                        }
                    }
                });
            }
        });
    }
}
