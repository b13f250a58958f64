/*
 * Persists at most one delayed push message in a multi-process preference file, together with a
 * saved flag, a showing flag and a screen-on time. Saving wraps a PushMessage with the time it was
 * built, and writes the message and both flags in one bulk edit. Discarding writes an empty
 * wrapper and clears the flags. The id and group discards read the stored message and clear it
 * only on a match, moving the work to the thread pool when called on the main thread.
 */
package com.ss.android.application.app.notify.delay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.concurrent.TimeUnit;

public class DelayShowModel extends MultiProcessSharedPrefModel {

    private static final int DISCARD_BY_MESSAGE_ID = 1;
    private static final int DISCARD_BY_GROUP_ID = 2;

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DelayShowModel sInstance;

    /**
     * doMigrate runs while the singleton is being built, before any caller can read the
     * preferences.
     */
    private DelayShowModel() {
        super();
        doMigrate();
    }

    public static DelayShowModel getInstance() {
        if (sInstance == null) {
            synchronized (DelayShowModel.class) {
                if (sInstance == null) {
                    sInstance = new DelayShowModel();
                }
            }
        }
        return sInstance;
    }

    public static class DelayMessage {
        @SerializedName("message_receive_time")
        public long messageReceiveTime;

        @SerializedName("message_model")
        public PushMessage model;
    }

    /**
     * Ten seconds, expressed as 10000 ms.
     */
    public final static long delayTimeout = TimeUnit.SECONDS.toMillis(10);

    /**
     * -1 means no screen-on time has been recorded yet; updateDelayState writes it.
     */
    public volatile LongPreference delayShowScreenOnTime = new LongPreference("delay_show_screen_on_time", -1L);

    public volatile
    BooleanPreference notifyIsShowing = new BooleanPreference("notify_is_showing", false);

    /**
     * True from saveMessage until discardMessage; isDelayAllowed returns this flag.
     */
    public volatile BooleanPreference messageIsSaved = new BooleanPreference("message_is_saved", false);


    public volatile
    JsonPreference<DelayMessage> messageModel = new JsonPreference<DelayMessage>("key_message_delay_model", null, new Lazy<TypeToken<DelayMessage>>() {
        @Override
        protected TypeToken<DelayMessage> createTypeToken() {
            return new TypeToken<DelayMessage>() {
            };
        }
    });

    public volatile long lastDelayTime = -1;

    @Override
    protected int getMigrationVersion() {
        return 1;
    }

    @Override
    protected void onMigrate(int from) {
        switch (from) {
            case 1:
                try {
                    Context c = BaseApplication.getInstance();
                    SharedPreferences prefs = c.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.clear();
                    edit.apply();
                } catch (Throwable t) {
                    CrashReporter.logException(t);
                }
        }
    }

    @Override
    protected String getPrefName() {
        return "message_model_delay_show";
    }


    /**
     * Writes the message and the flags together: saved becomes true and showing becomes false, so
     * a newly saved message is never marked as already shown.
     */
    public void saveMessage(final DelayMessage msg) {
        if (msg == null) {
            return;
        }
        if (messageModel == null) {
            return;
        }
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit bulk) {
                try {
                    messageModel.set(msg);
                    messageIsSaved.set(true);
                    notifyIsShowing.set(false);
                } catch (Throwable t) {
                    CrashReporter.logException(t);
                }
            }
        });
    }

    public DelayMessage getMessage() {
        if (messageModel == null) {
            return null;
        }

        try {
            return messageModel.get();
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
        return null;
    }

    /**
     * Stores an empty wrapper rather than null. Its model is null, so matchesMessage returns false
     * afterwards for any id or group.
     */
    public void discardMessage() {
        if(messageModel == null){
            return;
        }

        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit bulk) {
                try {
                    messageModel.set(new DelayMessage());
                    messageIsSaved.set(false);
                    notifyIsShowing.set(false);
                } catch (Throwable t) {
                    CrashReporter.logException(t);
                }
            }
        });

        Logger.debug("DELAY_TEST", "discardMessage");
    }

    /**
     * On the main thread, the preference read and write are sent to the thread pool; on other
     * threads they run inline.
     */
    public void discardMessageById(final long id) {
        if (messageModel == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            discardMessageByIdAsync(id);
        } else {
            discardIfIdMatches(id);
        }
    }

    private void discardIfIdMatches(final long id) {
        if (messageModel == null) {
            return;
        }
        if (matchesMessage(id, DISCARD_BY_MESSAGE_ID)) {
            discardMessage();
            Logger.debug("DELAY_TEST", "discardMessage == " + id);
        }
    }

    public void discardMessageByIdAsync(final long id) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                discardIfIdMatches(id);
            }
        });
    }

    public void discardMessageByGroup(final long groupId) {
        if (messageModel == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            discardMessageByGroupAsync(groupId);
        } else {
            discardIfGroupMatches(groupId);
        }
    }

    private void discardIfGroupMatches(final long groupId) {
        if (messageModel == null) {
            return;
        }

        if (matchesMessage(groupId, DISCARD_BY_GROUP_ID)) {
            discardMessage();
            Logger.debug("DELAY_TEST", "discardMessage == " + groupId);
        }
    }

    public void discardMessageByGroupAsync(final long groupId) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                discardIfGroupMatches(groupId);
            }
        });
    }

    /**
     * Compares the value with the stored message's id or group id. An empty store, a missing model
     * or an unknown discard type gives false.
     */
    public boolean matchesMessage(long valueId, int discardType) {
        DelayMessage msg = getMessage();
        switch (discardType) {
            case DISCARD_BY_MESSAGE_ID:
                return msg != null && msg.model != null && valueId == msg.model.id;
            case DISCARD_BY_GROUP_ID:
                return msg != null && msg.model != null && valueId == msg.model.groupId;
        }
        return false;
    }

    public boolean isDelayAllowed() {
        return messageIsSaved.getValue();
    }

    /**
     * Shares the instance lock with updateDelayState, so these two methods never run at the same
     * time.
     */
    public synchronized void saveMessage(final PushMessage model) {
        DelayMessage mode = buildMessage(model);
        if (mode != null) {
            saveMessage(mode);
        }
    }

    public DelayMessage buildMessage(final PushMessage model) {
        if (model == null) {
            return null;
        }
        DelayMessage modelWrapper = new DelayMessage();
        modelWrapper.model = model;
        // A push message carries no receive time, so the wrapper takes the time it is built.
        modelWrapper.messageReceiveTime = System.currentTimeMillis();
        Logger.debug("DELAY_TEST", "modelWrapper.messageReceiveTime saved");
        return modelWrapper;
    }

    /**
     * A delayTime of -100 keeps the stored screen-on time: updateDelayState(-100, true) changes
     * only the showing flag, while updateDelayState(5000, false) sets both values.
     */
    public synchronized void updateDelayState(final long delayTime, final boolean isShowing) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit bulk) {
                try {
                    if (delayTime != -100) {
                        delayShowScreenOnTime.set(delayTime, bulk);
                    }
                    notifyIsShowing.set(isShowing, bulk);
                } catch (Throwable t) {
                    CrashReporter.logException(t);
                }
            }
        });
    }


}
