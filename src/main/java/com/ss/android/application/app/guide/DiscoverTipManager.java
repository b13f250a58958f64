/*
 * A lazily created singleton that decides whether the discover tip may show and passes hide and
 * tab-change signals to one registered listener. canShowDiscoverTip needs a non-null server
 * setting with its show flag on, the public enabled field set, and the discoverTabActive flag
 * still true; it clears that flag whenever the autoplay mode is not 2. The constructor records the
 * start time and the whole hours since the last saved showing.
 */
package com.ss.android.application.app.guide;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.article.CellRef;

import java.util.HashSet;

public class DiscoverTipManager {

    private static DiscoverTipManager instance;
    private DiscoverTipListener listener;

    public boolean enabled = false;
    private boolean discoverTabActive = true;//发现tab可见
    private HashSet<CellRef> shownArticles = new HashSet<>();
    private long startTime;
    private int hoursElapsed;

    public static DiscoverTipManager getInstance() {
        if (instance == null) {
            synchronized (DiscoverTipManager.class) {
                if (instance == null) {
                    instance = new DiscoverTipManager();
                }
            }
        }
        return instance;
    }

    /**
     * Whole hours come from integer division, so a last showing 90 minutes ago gives 1.
     */
    private DiscoverTipManager() {
        long last = AppLocalSettingModel.getInstance().lastDiscoverTipShowTime.getValue();
        startTime = System.currentTimeMillis();
        hoursElapsed = (int) ((startTime - last) / (3600 * 1000));
    }

    public void setListener(DiscoverTipListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        if (this.listener != null) {
            this.listener = null;
        }
    }

    public void hideTip() {
        if (listener != null) {
            listener.setVisible(false);
        }
    }

    /**
     * Articles are cleared only while the tip is allowed, and this check can itself clear
     * discoverTabActive.
     */
    public void clearShown() {
        if (canShowDiscoverTip()) {
            shownArticles.clear();
        }
    }

    /**
     * Positions 0 and 1 are ignored; any other tab notifies the listener, if one is set.
     */
    public void onTabChanged(int position) {
        switch (position) {
            case 0:
            case 1:
                break;
            default:
                if (listener != null) {
                    listener.onOtherTabSelected();
                }
                break;
        }
    }

    public boolean canShowDiscoverTip() {
        int autoPlayStatus = AppData.getInstance().getVideoAutoplayMode();
        if (autoPlayStatus != 2) {
            // Nothing in this class sets the flag back to true, so once it is cleared the tip
            // stays off for this instance.
            discoverTabActive = false;
        }
        AppConfig.DiscoverTipSetting setting = DisplaySettings.getInstance().discoverTipSetting.get();
        return setting != null && enabled && discoverTabActive && setting.mShowDiscoverTip;
    }

    public interface DiscoverTipListener {
        void setVisible(Boolean result);
        void onOtherTabSelected();
    }

}
