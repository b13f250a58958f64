/*
 * Persists share settings in a multi-process shared-preference store behind one lazily created
 * singleton, mixing JSON-encoded lists and config objects with plain int, string and boolean
 * values. apply copies the share fields of an AppConfig into the store in one bulk edit.
 * saveActions and getSavedActions round-trip the user's ordered share actions as a list of integer
 * ids. The action with id 8 also keeps its ShareChannelItem in a separate preference so it can be
 * rebuilt, and it is restored only when that channel has a non-empty package name, icon and name.
 */
package com.ss.android.application.article.share.base;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.article.share.ShareActionFactory;
import com.ss.android.buzz.BuzzSharedPrefs;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.share.ShareChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ShareConfigModel extends MultiProcessSharedPrefModel {

    /**
     * The holder class is loaded only when getInstance first reads INSTANCE, and JVM class
     * initialization creates the singleton exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static final ShareConfigModel INSTANCE = new ShareConfigModel();
    }

    public static ShareConfigModel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Ordered ids of the saved share actions. The default empty list is treated by getSavedActions
     * the same as nothing saved. The Lazy supplies a TypeToken so the generic element type is
     * known when the JSON is decoded.
     */
    private MultiProcessSharedPrefModel.JsonPreference<List<Integer>> shareActionsPref
            = new JsonPreference<>("share_action_items", new ArrayList<Integer>(), new Lazy() {
        @Override
        protected Object provide() {
            return getTypeToken();
        }

        protected TypeToken<List<Integer>> getTypeToken() {
            // The anonymous subclass captures List<Integer> as its type argument; a plain
            // TypeToken would lose it to erasure and decoding could not produce Integers.
            return new TypeToken<List<Integer>>() {
            };
        }
    });

    private MultiProcessSharedPrefModel.JsonPreference<List<Long>> triggerPointsPref
            = new JsonPreference<>("share_map_trigger_points", new ArrayList<Long>(), new Lazy() {
        @Override
        protected Object provide() {
            return getTypeToken();
        }

        protected TypeToken<List<Long>> getTypeToken() {
            return new TypeToken<List<Long>>() {
            };
        }
    });

    /**
     * Channel item attached to the id-8 action. saveActions writes it and getSavedActions reads it
     * back; isChannelConfigured decides whether the stored value is usable.
     */
    private MultiProcessSharedPrefModel.JsonPreference<ShareChannelItem> channelItemPref
            = new JsonPreference<>("share_channel_items_2", new ShareChannelItem(), new Lazy() {
        @Override
        protected Object provide() {
            return getTypeToken();
        }

        protected TypeToken<ShareChannelItem> getTypeToken() {
            return new TypeToken<ShareChannelItem>() {
            };
        }
    });

    private MultiProcessSharedPrefModel.IntPreference lastStrategyPref
            = new IntPreference("last_share_strategy", 0);

    public MultiProcessSharedPrefModel.JsonPreference<AppConfig.ShareDirectGuide> directGuidePref
            = new JsonPreference<>("share_direct_guide", new AppConfig.ShareDirectGuide(), new Lazy() {
        @Override
        protected Object provide() {
            return getTypeToken();
        }

        protected TypeToken<AppConfig.ShareDirectGuide> getTypeToken() {
            return new TypeToken<AppConfig.ShareDirectGuide>() {
            };
        }
    });

    public MultiProcessSharedPrefModel.JsonPreference<AppConfig.ShareWhatsappSuffix> whatsappSuffixPref
            = new JsonPreference<>("share_whatsapp_suffix", new AppConfig.ShareWhatsappSuffix(), new Lazy() {
        @Override
        protected Object provide() {
            return getTypeToken();
        }

        protected TypeToken<AppConfig.ShareWhatsappSuffix> getTypeToken() {
            return new TypeToken<AppConfig.ShareWhatsappSuffix>() {
            };
        }
    });

    public MultiProcessSharedPrefModel.JsonPreference<AppConfig.ShareShortLinkConfig> shortLinkPref
            = new JsonPreference<>("share_short_link_config", new AppConfig.ShareShortLinkConfig(), new Lazy() {
        @Override
        protected Object provide() {
            return getTypeToken();
        }

        protected TypeToken<AppConfig.ShareShortLinkConfig> getTypeToken() {
            return new TypeToken<AppConfig.ShareShortLinkConfig>() {
            };
        }
    });

    public MultiProcessSharedPrefModel.JsonPreference<BuzzSharedPrefs.PublishIconConfig> ugcConfigPref
            = new JsonPreference<>("ugc_config", new BuzzSharedPrefs.PublishIconConfig(), new Lazy() {
        @Override
        protected Object provide() {
            return getTypeToken();
        }

        protected TypeToken<BuzzSharedPrefs.PublishIconConfig> getTypeToken() {
            return new TypeToken<BuzzSharedPrefs.PublishIconConfig>() {
            };
        }
    });

    public MultiProcessSharedPrefModel.StringPreference apkNamePref
            = new StringPreference("share_apk_name", "");

    public MultiProcessSharedPrefModel.StringPreference apkTitlePref
            = new StringPreference("share_apk_title", "");

    /**
     * Written by apply from mSilentShareToPlatformTrigger and read through getOneKeyPlatform; it
     * reads 0 until a config has been applied.
     */
    private MultiProcessSharedPrefModel.IntPreference oneKeyPlatformPref
            = new IntPreference("one_key_share_to_platform", 0);

    /**
     * Stays false until setFbPublishPermitted stores true; apply never touches it.
     */
    private MultiProcessSharedPrefModel.BooleanPreference fbPublishPermissionPref
            = new BooleanPreference("is_posted_fb_publish_permission", Boolean.FALSE);

    /**
     * ShareProvider.getAvailableActions drops the channel named whatsapp_apk while this is false;
     * it defaults to true, so that channel shows until a config turns it off.
     */
    public MultiProcessSharedPrefModel.BooleanPreference apkShareTogglePref
            = new BooleanPreference("apk_share_toggle", Boolean.TRUE);

    /**
     * ShareProvider shows the facebook_story channel only when this and ShareContent.isFBStory are
     * both true; with the false default that channel stays hidden until apply stores true.
     */
    public MultiProcessSharedPrefModel.BooleanPreference fbStoryImagePref
            = new BooleanPreference("fbstory_share_image", Boolean.FALSE);

    @Override
    protected String getPrefName() {
        // The file name comes from the runtime class, giving ShareConfigModel_share here; a
        // subclass would read and write a different file.
        return getClass().getSimpleName() + "_share";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {
    }

    /**
     * All nine values go through one BulkEdit so they are written as a group. A null config
     * returns before any setter runs, leaving stored values as they were. The action list, channel
     * item and permission flag are not part of this set.
     */
    public void apply(final AppConfig config) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit bulkEdit) {
                if (config == null) {
                    return;
                }
                oneKeyPlatformPref.setValue(config.mSilentShareToPlatformTrigger, bulkEdit);
                fbStoryImagePref.setValue(config.mFbStoryShareImage, bulkEdit);
                directGuidePref.setValue(config.shareDirectGuide, bulkEdit);
                whatsappSuffixPref.setValue(config.shareWhatsappSuffix, bulkEdit);
                shortLinkPref.setValue(config.shareShortLinkConfig, bulkEdit);
                ugcConfigPref.setValue(config.ugcConfig, bulkEdit);
                apkNamePref.setValue(config.shareApkName, bulkEdit);
                apkTitlePref.setValue(config.shareApkTitle, bulkEdit);
                apkShareTogglePref.setValue(config.shareApkToggle, bulkEdit);
            }
        });
    }

    /**
     * Null lists are ignored and null entries skipped. Ids are stored in list order, so the user's
     * ordering persists, and duplicates are kept. The channel item is written at once, separately
     * from the ids, and only for an id-8 action that carries one; otherwise the previous channel
     * stays, and with several id-8 actions the last one wins.
     */
    public void saveActions(List<ShareAction> actions) {
        if (actions == null) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (ShareAction action : actions) {
            if (action == null) {
                continue;
            }
            ids.add(action.getId());
            if (action.getId() == 8 && action.getChannelItem() != null) {
                channelItemPref.setValue(action.getChannelItem());
            }
        }
        shareActionsPref.setValue(ids);
    }

    public List<ShareAction> getSavedActions() {
        // An absent or empty list returns null rather than an empty list; the ShareProvider
        // constructor treats that as nothing saved and uses its defaults.
        List<Integer> ids = shareActionsPref.get();
        if (ids != null && ids.size() > 0) {
            if (ids.contains(8) && !isChannelConfigured()) {
                // Integer.valueOf makes this call remove(Object), deleting the value 8; passing
                // the int would call remove(int) and delete whatever sits at index 8.
                ids.remove(Integer.valueOf(8));
            }
            List<ShareAction> actions = new ArrayList<>();
            for (Integer id : ids) {
                // Ids the factory cannot build are skipped. Example: saved [0, 8, 1] with a stored
                // channel lacking an icon loses 8 above, so the result holds the actions for 0 and
                // 1 in that order.
                ShareAction action = ShareActionFactory.createAction(id);
                if (action == null) {
                    continue;
                }
                if (action.getId() == 8) {
                    if (isChannelConfigured()) {
                        // The stored channel is attached here because ShareProvider.isAvailable
                        // reads it from the action to check that its package is installed.
                        action.setChannelItem(channelItemPref.get());
                        actions.add(action);
                    }
                } else {
                    actions.add(action);
                }
            }
            return actions;
        }
        return null;
    }

    private boolean isChannelConfigured() {
        if (channelItemPref == null) {
            return false;
        }
        ShareChannelItem channel = channelItemPref.get();
        // All three strings must be non-empty; TextUtils.isEmpty counts null as empty, so a
        // missing field fails the check.
        return channel != null && !TextUtils.isEmpty(channel.getPackageName())
                && !TextUtils.isEmpty(channel.getIcon()) && !TextUtils.isEmpty(channel.getName());
    }

    public int getOneKeyPlatform() {
        if (oneKeyPlatformPref != null) {
            return oneKeyPlatformPref.getValue();
        }
        return 0;
    }

    public boolean isFbPublishPermitted() {
        if (fbPublishPermissionPref == null) {
            return false;
        }
        return fbPublishPermissionPref.getValue();
    }

    public void setFbPublishPermitted(boolean permitted) {
        if (fbPublishPermissionPref == null) {
            return;
        }
        fbPublishPermissionPref.setValue(permitted);
    }
}
