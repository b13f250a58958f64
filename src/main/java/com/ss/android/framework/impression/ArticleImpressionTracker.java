/*
 * Watches ad-carrying feed cells and sends an ad show event when a cell becomes visible under the
 * "refresh" scene. trackView attaches one state object per cell and registers a visibility
 * listener through the inherited addView. A small cache maps recently tracked views to that same
 * state, so setSceneForVisible can tag views that are active but not yet visible with a scene.
 * handleVisibilityChange then reads the scene: only "refresh" (or an empty scene) sends the event
 * and starts VAST loading, and becoming invisible resets the scene to "refresh".
 */
package com.ss.android.framework.impression;

import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.impression.ImpressionVisibilityListener;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.vast.VastWrapperLoader;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.ad.core.AdEvent;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ArticleImpressionTracker extends ArticleImpressionRecorder {

  /**
   * Weak keys let a cell's state go away once nothing else references the cell; the same state
   * objects are also held by viewStateCache.
   */
  private WeakHashMap<CellRef, ImpressionState> stateByArticle;
  /**
   * Holds at most 14 view-to-state entries and evicts the least recently used, so
   * setSceneForVisible only reaches views tracked recently.
   */
  private LruCache<ImpressionView, ImpressionState> viewStateCache;

  private final static String TAG = "a";

  private static class ImpressionState {
    /**
     * Starts empty; handleVisibilityChange treats an empty scene as "refresh".
     */
    String scene = "";
    boolean visible;

  }

  public void trackView(final CellRef cell, View view) {
    // Cells without ad data, or whose ad show was already sent, get no state and no listener.
    if (cell.adData == null || cell.adData.getCommonInfo().isFlagOne()) {
      return;
    }

    ImpressionView itemView = null;
    if (view instanceof ImpressionView) {
      itemView = (ImpressionView) view;
    }
    if (itemView == null) {
      return;
    }

    if (stateByArticle == null) {
      stateByArticle = new WeakHashMap<>();
    }

    if (viewStateCache == null) {
      viewStateCache = new LruCache<>(14);
    }

    // Reusing the existing state means a cell bound to a new view keeps its scene and visibility
    // flag.
    ImpressionState state = stateByArticle.get(cell);
    if (state == null) {
      state = new ImpressionState();
      stateByArticle.put(cell, state);
    }

    viewStateCache.put(itemView, state);

    final ImpressionState stateForListener = state;
    addView(itemView, new ImpressionVisibilityListener() {
      @Override
      public void onVisibilityChanged(boolean visible) {
        handleVisibilityChange(stateForListener, cell, visible);
        Logger.debug(TAG, "visibility changed");
      }
    });

  }

  public void setSceneForVisible(String reason) {
    if (viewStateCache != null) {
      Map<ImpressionView, ImpressionState> snapshot = viewStateCache.snapshot();

      if (!snapshot.isEmpty()) {
        Set<ImpressionView> views = snapshot.keySet();
        for (ImpressionView view: views) {
          ImpressionState impressionState = snapshot.get(view);
          // Only an active view whose state is not yet visible takes the reason, so the reason
          // affects its next visible transition; a view that is already visible keeps its scene.
          if (view.isImpressionActive() && !impressionState.visible) {
            impressionState.scene = reason;
          }
        }
      }
    }

  }

  private void handleVisibilityChange(ImpressionState state, CellRef cell, boolean visible) {
    if (state == null || cell == null || cell.adData == null || !cell.adData.isValid()) {
      return;
    }

    if (TextUtils.isEmpty(state.scene)) {
      state.scene = "refresh";
    }

    state.visible = visible;
    // Example: setSceneForVisible("x") before the view appears, then visible with scene "x" sends
    // nothing; going invisible resets the scene to "refresh", so the next visible transition sends
    // the event.
    if (visible) {
      if ("refresh".equals(state.scene)) {
        AdEvent event = cell.adData.createEvent("embeded_ad", "show");
        if (event != null) {
          AppLogManager.sendAdEvent(event);
          // Setting this flag makes later trackView calls for this cell return early.
          cell.adData.getCommonInfo().setFlagOne();
        }

        if (cell.adData.vastList != null) {
          VastWrapperLoader.create(cell.adData.vastList).load();
        }
      }
      Logger.debug(TAG, "visible-->" + visible + ", scene-->" + state.scene);
    } else {
      Logger.debug(TAG, "visible-->" + visible + ", scene-->" + state.scene);
      state.scene = "refresh";

    }
  }
}
