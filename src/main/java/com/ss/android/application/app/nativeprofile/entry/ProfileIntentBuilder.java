/*
 * Builds the Intent that opens the native profile screen, and starts it if asked. A caller creates
 * the builder with a Context, chains setters that each write one key into a shared Bundle, then
 * calls buildIntent or start with an optional EventParams. When EventParams is given, its values
 * are attached to the Bundle and its "log_extra_v1" JSON is enriched with article and impression
 * fields. The Bundle becomes the Intent's extras.
 */
package com.ss.android.application.app.nativeprofile.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.nativeprofile.init.ProfileRoutes;
import com.ss.android.framework.statistic.context.EventParams;

import org.json.JSONObject;

public class ProfileIntentBuilder {

    private Context context;
    /**
     * Collects every setter's value under its own key until buildIntent copies it into the Intent
     * with putExtras.
     */
    private Bundle extras;

    private ProfileIntentBuilder(Context context) {
        this.context = context;
        extras = new Bundle();
    }

    public static ProfileIntentBuilder create(Context context) {
        return new ProfileIntentBuilder(context);
    }

    public ProfileIntentBuilder setUserId(long userId) {
        extras.putLong("user_id", userId);
        return this;
    }

    public ProfileIntentBuilder setMediaId(long mediaId) {
        extras.putLong("media_id", mediaId);
        return this;
    }

    public ProfileIntentBuilder setAvatarUrl(String avatarUrl) {
        extras.putString("avatar_url", avatarUrl);
        return this;
    }

    public ProfileIntentBuilder setUserName(String userName) {
        extras.putString("user_name", userName);
        return this;
    }

    public ProfileIntentBuilder setTargetTab(String target) {
        extras.putString("target_tab", target);
        return this;
    }

    public ProfileIntentBuilder setLogPb(String logPb) {
        extras.putString("log_pb", logPb);
        return this;
    }

    /**
     * Does nothing when the Intent could not be built or the Context is null.
     */
    public void start(EventParams mixEvent) {
        Intent intent = buildIntent(mixEvent);
        if (intent != null && context != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Returns null only when the builder was created with a null Context; otherwise it always
     * returns an Intent, even if enriching the log JSON fails.
     */
    public Intent buildIntent(EventParams mixEvent) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, ProfileRoutes.PROFILE_ACTIVITY);
        String recommendImpressionId = null;
        String impressionId = null;
        if (null != mixEvent) {
            recommendImpressionId = mixEvent.getParamScoped(String.class, "recommend_card_impr_id", 2);
            impressionId = mixEvent.getParamScoped(String.class, "impr_id", 2);
            // The recommend-card impression id is written after attachToBundle, so a non-empty
            // value from the event is the one that stays in the extras.
            mixEvent.attachToBundle(extras);
            if (!TextUtils.isEmpty(recommendImpressionId)) {
                extras.putString("recommend_card_impr_id", recommendImpressionId);
            }

            // The enriched log JSON is written back into mixEvent, not into extras, and this
            // happens after attachToBundle has already run.
            try {
                String logExtra = (String) mixEvent.getParamScoped("log_extra_v1", 2);
                JSONObject originExtra;
                try {
                    originExtra = new JSONObject(logExtra);
                } catch (Exception e) {
                    // A missing or unparseable "log_extra_v1" starts a new empty object, so the
                    // article and impression fields are still recorded.
                    originExtra = new JSONObject();
                }
                originExtra.put("Group ID", mixEvent.getParamScoped("group_id", 2));
                originExtra.put("Item ID", mixEvent.getParamScoped("item_id", 2));
                originExtra.put("Article Class", mixEvent.getParamScoped("article_class", 2));
                originExtra.put("article_sub_class",
                        mixEvent.getParamScoped("article_sub_class", 2));
                originExtra.put("Impr ID", impressionId);
                mixEvent.putString("log_extra_v1", originExtra.toString());
            } catch (Exception e) {
                // Any failure here is only logged, and the Intent is still returned with the
                // extras gathered so far.
                Crashlytics.logException(e);
            }
        }
        intent.putExtras(extras);
        return intent;
    }
}
