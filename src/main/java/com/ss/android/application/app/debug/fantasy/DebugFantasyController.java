package com.ss.android.application.app.debug.fantasy;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelClickListener;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.push.FantasyPushMessage;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.debug.DebugSwitchModel;
import com.ss.android.application.app.debug.DebugTextModel;
import com.ss.android.application.app.debug.DebugTextViewModel;
import com.ss.android.application.app.debug.gcm.PushMessage;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.MessageShowHandler;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.fantasy.FantasyDepend;
import com.ss.android.fantasy.R;
import com.ss.android.utils.GsonHolder;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.threadpool.ThreadPools;

public class DebugFantasyController extends EpoxyController {
    /**
     * Used as the context for routing and for posting work back to the UI thread; it is held for
     * the controller's lifetime.
     */
    private Activity mActivity;
    public DebugFantasyController(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void buildModels() {
        // Each switch shows the stored value at build time and writes changes straight to
        // SettingsManager; no rebuild is requested after a toggle.
        new DebugSwitchModel()
                .id(0L)
                .text("Enable Fantasy Debug Mode")
                .checked(SettingsManager.getInstance().isFantasyDebugModeEnabled())
                .checkedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SettingsManager.getInstance().setFantasyDebugModeEnabled(isChecked);
                    }
                })
                .addTo(this);

        new DebugTextModel()
                .id(1L)
                .text("sslocal://fantasy")
                .clickListener(new OnModelClickListener<DebugTextModel, DebugTextViewModel.Holder>() {
                    @Override
                    public void onClick(DebugTextModel debugTextModel, DebugTextViewModel.Holder holder, View view, int position) {
                        // The row text shows the bare route, while the opened address adds
                        // enter_from=debug.
                        UrlRouter.getInstance().openUrlWithOptions(mActivity, "sslocal://fantasy?enter_from=debug", null, false, null);
                    }
                })
                .addTo(this);

        new DebugSwitchModel()
                .id(2L)
                .text("No Stories Tab")
                .checked(SettingsManager.getInstance().isNoStoriesTabEnabled())
                .checkedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SettingsManager.getInstance().setNoStoriesTabEnabled(isChecked);
                    }
                })
                .addTo(this);

        new DebugTextModel()
                .id(3L)
                .text("Local Pop Item")
                .clickListener(new OnModelClickListener<DebugTextModel, DebugTextViewModel.Holder>() {
                    @Override
                    public void onClick(DebugTextModel debugTextModel, DebugTextViewModel.Holder holder, View view, int position) {
                        // The wait runs on a pool thread so the UI thread is not blocked; an
                        // interrupt only prints a stack trace, and the pop item is then shown
                        // sooner.
                        ThreadPools.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // FantasyDepend.install and onPopItem run on the UI thread, with
                                // install first, before the account service is fetched from
                                // DependManager.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FantasyDepend.install(mActivity);
                                        // All values are fixed samples except one, set to the
                                        // current time plus 20 * 1000 ms, which is 20 seconds
                                        // after the delay ends.
                                        DependManager.getAccountService().onPopItem(new FantasyPushMessage(123213L,
                                                1,
                                                "PANDA Trivaia Living Now!",
                                                "reward!",
                                                "$1000,000",
                                                1516368739193L,
                                                0L,
                                                123L,
                                                System.currentTimeMillis() + 20 * 1000,
                                                0,
                                                1,
                                                "{'test': 'test'}"));
                                    }
                                });
                            }
                        });

                    }
                })
                .addTo(this);

        new DebugTextModel()
                .id(4L)
                .text("Fantasy Push")
                .clickListener(new OnModelClickListener<DebugTextModel, DebugTextViewModel.Holder>() {
                    @Override
                    public void onClick(DebugTextModel debugTextModel, DebugTextViewModel.Holder holder, View view, int position) {
                        ThreadPools.submit(new Runnable() {
                            @Override
                            public void run() {
                                // Fills a sample PushMessage on a pool thread and shows it through
                                // MessageShowHandler as Gson JSON with default MessageExtras.
                                PushMessage msg = new PushMessage();
                                msg.extra = new PushMessage.PushExtra();
                                msg.id = 123;
                                // Builds a sslocal address with authority debug_push and query
                                // push_view=interaction.
                                msg.openUrl = new Uri.Builder().scheme("sslocal").authority("debug_push").build().buildUpon().appendQueryParameter("push_view", "interaction").toString();
                                msg.title = "test title";
                                msg.content = "test content";
                                msg.extra.showLargeImage = true;
                                // The image fields hold decimal strings of drawable resource ids
                                // rather than web addresses.
                                msg.extra.largeImageUrl = String.valueOf(R.drawable.pic_push_panda_expand);
                                msg.extra.smallImageUrl = String.valueOf(R.drawable.pic_push_panda);
                                msg.extra.style = 1;
                                msg.extra.isVideo = 1;
                                msg.extra.duration = 0;
                                msg.extra.showVideoStyle = 1;
                                msg.extra.mPushArticleClass = "million_pound_all_user";
                                msg.extra.mPushArticleType = "million_pound";
                                MessageShowHandler.showMessage(BaseApplication.getInstance(), GsonHolder.getGson().toJson(msg), new MessageHandler.MessageExtras());
                            }
                        });
                    }
                })
                .addTo(this);
    }
}
