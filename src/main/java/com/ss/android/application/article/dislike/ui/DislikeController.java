/*
 * Sends dislike feedback for articles. submitFeedback turns flagged options into type codes on a
 * background scheduler, passes them to the ItemActionManager, and then releases the options
 * manager on the main thread. dispatchDislike chooses which item to report by source, starts a
 * DislikeActionThread for it and then syncs DislikeActionManager. extractTypes lists the type of
 * every DislikeOption without checking flags.
 */
package com.ss.android.application.article.dislike.ui;

import android.content.Context;
import android.os.Handler;

import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.article.action.DislikeActionManager;
import com.ss.android.application.article.action.DislikeActionThread;
import com.ss.android.application.article.report.ReportItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.dislike.DislikeOptionsManager;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Desc: submits dislike feedback
 */
public class DislikeController {
    private DislikeOptionsManager dislikeManager;
    private ItemActionManager batchActionManager;
    private Context context;

    public DislikeController(Context c, ItemActionManager manager) {
        dislikeManager = DislikeOptionsManager.getInstance();
        this.context = c;
        this.batchActionManager = manager;
    }

    /**
     * Does nothing when the article or the action manager is missing. With no options it performs
     * action 18 on the article directly; otherwise the flagged options go through action 9.
     */
    public void submitFeedback(final Article article,
                               final List<? extends ConfigState> items) {

        final List<Integer> types = new ArrayList<>();
        if ( batchActionManager == null || article == null) {
            return;
        }

        if (items != null && items.size() > 0) {
            // The loop and the action call run on the background pool, and the result is observed
            // on the main thread. There, either a value or an error releases the options manager.
            Observable.create(new Observable.OnSubscribe() {
                @Override public void call(Object o) {
                    process((Subscriber) o);
                }

                public void process(Subscriber<? super Boolean> subscriber) {
                    try {
                        // Each flagged item is cast to DislikeOption, so a flagged item of another
                        // ConfigState type throws and ends in onError.
                        for (ConfigState item : items) {
                            if (item.getFlag()) {
                                final Integer dislikeAction =  ((DislikeConfig.DislikeOption) item).type;
                                types.add(dislikeAction);

                            }
                        }
                        batchActionManager.performActionForUsers(9, types, article);
                        subscriber.onNext(true);
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(ThreadPools.backgroundScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override public void onNext(Boolean aBoolean) {
                            onResult(aBoolean);
                        }

                        @Override public void onError(Throwable e) {
                            release();
                        }

                        public void onResult(Boolean result) {
                            release();
                        }

                        @Override public void onCompleted() {
                        }
                    });
        } else {
            batchActionManager.performAction(18, article);
        }
    }

    /**
     * 根据来源分发 dislike 任务
     */
    public void dispatchDislike(Context context, int fromWhere, Handler handler,
                                String action, List<ReportItem> clickableNodes, ItemIdInfo coreItem,
                                Article article) {
        // Sources 1 and 2 report the given ItemIdInfo. Any other source reports the Article
        // itself, passed in as the ItemIdInfo parameter.
        if (fromWhere == 2) {
            startDislikeTask(context, fromWhere, handler, action, clickableNodes, coreItem);
        } else if (fromWhere == 1) {
            startDislikeTask(context, fromWhere, handler, action, clickableNodes, coreItem);
        } else {
            startDislikeTask(context, fromWhere, handler, action, clickableNodes, article);
        }
    }

    public void startDislikeTask(Context context, int fromWhere, Handler handler,
                                 String action, List<ReportItem> clickableNodes, ItemIdInfo coreItem) {
        // Without a context or a handler, nothing is started or synced.
        if (context == null || handler == null) {
            return;
        }

        new DislikeActionThread(context, handler, clickableNodes, action, coreItem, fromWhere).start();

        // The sync is requested right after the thread starts, without waiting for it to finish.
        DislikeActionManager.getInstance().sync(context);
    }

    public void release() {
        dislikeManager.release();
    }

    /**
     * Returns null, not an empty list, for null or empty input. Items that are not DislikeOption
     * are skipped and flags are ignored, so an unflagged option of type 3 followed by one of type
     * 4 gives [3, 4].
     */
    public static List<Integer> extractTypes(List<? extends ConfigState> items) {
        if (items == null || items.size() <= 0) {
            return null;
        }

        List<Integer> types = new ArrayList<>();

        for (ConfigState item : items) {
            if (item instanceof DislikeConfig.DislikeOption) {
                DislikeConfig.DislikeOption option = ((DislikeConfig.DislikeOption) item);
                types.add(option.type);
            }
        }

        return types;
    }
}
