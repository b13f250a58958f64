/*
 * Both lists are synchronized wrappers, shared through a single eagerly created instance.
 * showGuide either displays a guide and records it as shown, or cancels it and parks it in the
 * pending list. hideGuide dismisses a guide, removes it from the shown list, and then retries
 * every pending guide in order, showing and removing each one that now fits. A guide already in
 * the shown list always passes canShow, so its own area never blocks it from showing again.
 */
package com.ss.android.application.app.guide;

import android.graphics.Rect;

import com.bytedance.common.utility.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * Keeps track of the showing and the pending guides, so that guides whose area overlaps
 * or whose position is the same are not shown at the same time.
 * */
public class GuideManager {
    private List<BaseGuide> pendingGuides  = Collections.synchronizedList(new ArrayList<>());
    private List<BaseGuide> shownGuides = Collections.synchronizedList(new ArrayList<>());
    private static GuideManager instance = new GuideManager();

    public static GuideManager getInstance() {
        return instance;
    }

    public void onGuideShown(BaseGuide guide) {
        Logger.log("GuideTag", "onGuideShow()  guide = " + guide);
        // Duplicates are skipped, so a single hide removes the guide from the list entirely.
        if (guide != null && !shownGuides.contains(guide)) {
            shownGuides.add(guide);
        }
    }


    public void onGuideHidden(BaseGuide guide) {
        Logger.log("GuideTag", "onGuideHide()  guide = " + guide);
        if (guide == null) {
            return;
        }
        shownGuides.remove(guide);
        postFromPending();
    }

    private void postFromPending() {
        Logger.log("GuideTag", "postFromPending()  pendingSize = " + pendingGuides.size());
        if (pendingGuides != null && pendingGuides.size() > 0) {
            Iterator<BaseGuide> iterator = pendingGuides.iterator();

            while (iterator.hasNext()) {
                BaseGuide item = iterator.next();
                // Each pending guide is tested against the shown list as it stands, including
                // guides shown earlier in this same pass, so two pending guides with overlapping
                // areas cannot both come up.
                if (canShow(item)) {
                    // The guide's canShow() hook is called directly here rather than show(); in
                    // this package's guides that hook performs the display.
                    item.canShow();
                    onGuideShown(item);
                    iterator.remove();
                    Logger.log("GuideTag", "pendingSize = " + pendingGuides.size());
                }
            }
        }
    }

    /**
     * Returns true when the spot is free: false on any overlap or on the same
     * position.
     */
    public boolean isPositionFree(Rect guideRect, BaseGuide.GuidePosition guidePosition) {
        boolean result = true;
        for (BaseGuide guide : shownGuides) {
            Rect showingItemRect = guide.getAnchorRect();
            BaseGuide.GuidePosition showingPosition = guide.getPosition();
            Logger.log("GuideTag", "showingItemRect = " + showingItemRect + "      guideItemRect = " + guideRect);
            // A null rectangle on either side skips the overlap test, but an equal non-null
            // position still blocks, so a second BottomTabTip guide is refused even without
            // bounds.
            if ((showingItemRect != null && guideRect != null && Rect.intersects(showingItemRect, guideRect)) || showingPosition != null && showingPosition == guidePosition) {
                result = false;
                break;
            }
        }
        Logger.log("GuideTag", "result = " + result);
        return result;
    }


    public boolean canShow(BaseGuide guide) {
        if (guide == null) {
            return false;
        }
        //同一个guide，在正在显示的时候直接允许展示
        for (BaseGuide showingGuide : shownGuides) {
            if (guide.equals(showingGuide)) {
                Logger.log("GuideTag", "the same one guide show，guide = " + guide.getAnchorRect());
                return true;
            }
        }
        // Besides a free spot, the guide itself must report isCancelable().
        return isPositionFree(guide.getAnchorRect(), guide.getPosition()) && guide.isCancelable();
    }

    void addToPending(BaseGuide baseGuide) {
        Logger.log("GuideTag", "before addToPendingList()  pendingSize = " + pendingGuides.size());
        if (baseGuide != null && !pendingGuides.contains(baseGuide)) {
            pendingGuides.add(baseGuide);
            Logger.log("GuideTag", "after addToPendingList()  pendingSize = " + pendingGuides.size());
        }
    }

    public boolean showGuide(BaseGuide guide) {
        if (guide == null) {
            return false;
        }
        Logger.log("GuideTag", "show()    guide = " + guide);
        if (canShow(guide)) {
            guide.show();
            onGuideShown(guide);
            return true;
        } else {
            // A refused guide is cancelled before it is parked, and addToPending ignores a guide
            // that is already waiting.
            guide.cancel();
            addToPending(guide);
        }
        return false;
    }

    public boolean hideGuide(BaseGuide baseGuide) {
        Logger.log("GuideTag", "hide()    guide = " + baseGuide);
        if (baseGuide == null) {
            return false;
        }
        baseGuide.dismiss();
        onGuideHidden(baseGuide);
        return true;
    }

    /**
     * Both lists are emptied without dismissing anything, so guides still on screen stay visible
     * but are no longer tracked.
     */
    public void clearAll() {
        if (pendingGuides != null) {
            pendingGuides.clear();
        }
        if (shownGuides != null) {
            shownGuides.clear();
        }
    }
}
