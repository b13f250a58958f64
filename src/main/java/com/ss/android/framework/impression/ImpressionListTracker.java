/*
 * Exposes a list of impression holders as a source that follows the page lifecycle callbacks.
 * onResume and onPause forward to the tracker in listener, and the registered flag lets a pause
 * reach it only once per resume. Whether a holder may resume is decided by its recorder id against
 * allowedTypes. onDestroy empties the shared lists.
 */
package com.ss.android.framework.impression;

import com.bytedance.common.utility.Logger;
import com.ss.android.uilib.base.page.PageLifecycleListener;

import java.util.List;

/*
 * 列表曝光: 随页面生命周期恢复/暂停曝光
 */

public class ImpressionListTracker implements ImpressionSource, PageLifecycleListener {
    public ImpressionTracker listener;
    public List<ImpressionHolder> items;
    public String name;
    /**
     * Both lists must be set before canResumeImpression or onDestroy run, because these methods
     * call methods on them.
     */
    List<Integer> allowedTypes;
    List<Integer> ignoredTypes;
    boolean resumed;
    /**
     * True after a pause has been forwarded; onResume sets it back to false.
     */
    public boolean registered;

    @Override
    public boolean canResumeImpression(int recorderId, ImpressionHolder holder) {
        // Checks only the recorder id; the holder is not examined.
        return allowedTypes.contains(recorderId);
    }

    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public List<ImpressionHolder> getImpressions() {
        return items;
    }


    @Override
    public void onResume() {
        if (Logger.isDebug()) {
            Logger.debug("ImpressionListAdapter", "onResume :" + name);
        }
        resumed = true;
        if (listener != null) {
            listener.resumeAllImpressions(this);
            registered = false;
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {

    }


    @Override
    public void onPause() {
        if (Logger.isDebug()) {
            Logger.debug("ImpressionListAdapter", "onPause :" + name);
        }
        resumed = false;
        // A second onPause with no onResume in between returns here, so the tracker is not paused
        // twice.
        if (registered) {
            return;
        }
        if (listener != null) {
            listener.pauseAllImpressions(this);
            registered = true;
        }
    }

    @Override
    public void onStop() {
        // Marks the source inactive without telling the tracker.
        resumed = false;
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onDestroy() {
        resumed = false;
        // Clears the lists in place, so anyone holding the list from getImpressions sees it empty.
        allowedTypes.clear();
        ignoredTypes.clear();
        items.clear();
    }

    @Override
    public void onDetach() {

    }
}
