/*
 * Hosts a discovery (hot list) article feed and tags its analytics with the list's theme.
 * onCreateView reads the theme from the fragment arguments and stores it, with the tab and entry
 * source, in eventParamHelper. The first onResume reports an enter event. Each click on a cell
 * with an article reports a click built from getCurrentPageEvent, which merges getSourceEvent,
 * getViewEvent and the theme. The theme is read in onCreateView, so every later event carries it,
 * or null when there were no arguments.
 */
package com.ss.android.application.article.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.StartParamCache;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryListFragment extends ArticleFeedFragment {

  private String theme;
  private Boolean firstDiscoveryResume = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Bundle.getString with a default gives an empty string when the key is missing or holds
      // null; a null bundle instead leaves theme null, and that null then reaches eventParamHelper
      // and every event below.
      theme = bundle.getString("discovery_title", "");
    }
    eventParamHelper.putString("enter_from", "click_hot_detail_page");
    eventParamHelper.putString("view_tab", "discovery");
    eventParamHelper.putString("theme", theme);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The flag belongs to the fragment instance, so the enter event is sent once per instance
    // rather than on every return to the screen; a newly created fragment reports it again.
    if (firstDiscoveryResume) {
      initRefreshTip();
      firstDiscoveryResume = false;
    }
  }

  private void initRefreshTip() {
    StatEventParams.EnterHotDetailEvent event = new StatEventParams.EnterHotDetailEvent();
    event.mTheme = theme;
    EventReporter.reportEvent(event);
  }

  @Override
  protected void onItemClick(int pos, CellRef cellRef, View view, boolean scrollToComment) {
    // Cells without an article skip the click report but still get the base class's click
    // handling.
    if (cellRef != null && cellRef.article != null) {
      onArticleClicked(cellRef, cellRef.article);
    }
    super.onItemClick(pos, cellRef, view, scrollToComment);
  }

  private void onArticleClicked(CellRef cellRef, Article article) {
    AppLogEvent bridge = getCurrentPageEvent();
    if (bridge != null) {
      StartParamCache.put(new StartParamCache.StartParam(article.mGroupId));
      AppEvents.ArticleClick click = new AppEvents.ArticleClick();
      click.combineEvent(bridge, article.toStatItem());
      // For cell type 11 the log extra comes from the child item at cellRef.lastIndex in
      // cellRef.items; every other cell uses its own logExtra.
      String refer = (cellRef.cellType == 11) ? cellRef.items.get(
          cellRef.lastIndex).logExtra : cellRef.logExtra;
      if (cellRef.cellType == 21) {
        click.mTheme = cellRef.title;
      }
      click.mTheme = theme;
      // An empty log extra is not merged, so the click keeps only the page and article fields.
      if (!StringUtils.isEmpty(refer)) {
        click.combineJsonObject(refer);
      }
      // The same click goes out twice: once as built, then as a v3 event whose params hold
      // eventParamHelper's values (enter_from, view_tab, theme) plus the article's fields.
      EventReporter.reportEvent(click);
      EventParams p = new EventParams(eventParamHelper, getClass());
      EventParamUtils.addArticleParams(p, article);
      EventReporter.reportEvent(click.toV3(p));
    }
  }

  @Override
  public AppLogEvent getCurrentPageEvent() {
    AppEvents.LogPbEvent bridge = new AppEvents.LogPbEvent();
    bridge.combineEvent(getSourceEvent(), getViewEvent(true));
    Map map = new HashMap();
    // The theme is added as a separate map on top of the merged source and view fields.
    map.put("theme", this.theme);
    bridge.combineMap(map);
    return bridge;
  }

  @Override
  public AppLogEvent getSourceEvent() {
    AppEvents.SourceParamsBridge bridge = new AppEvents.SourceParamsBridge();
    bridge.mSource = "Channel";
    // The channel is the category selected when this is called, not when the fragment was created;
    // every call builds a fresh bridge.
    bridge.mSourceChannel = getCategoryItem().getSelectedCategory();
    bridge.mSourceTab = "Discovery";
    return bridge;
  }

  @Override
  public AppLogEvent getViewEvent(boolean isEnterFrom) {
    AppEvents.ViewParamsBridge bridge = new AppEvents.ViewParamsBridge();
    bridge.mView = "click_hot_detail_page";
    bridge.mViewTab = "Discovery";
    bridge.mViewChannel = getCategoryItem().getSelectedCategory();
    return bridge;
  }

  @Override
  protected AppLogEvent getDetailSourceEvent() {
    AppEvents.LogPbEvent bridge = new AppEvents.LogPbEvent();
    // The cast relies on getSourceEvent returning a SourceParamsBridge. Each call builds a new object, so
    // overriding mSource here affects only this detail bridge.
    AppEvents.SourceParamsBridge event = (AppEvents.SourceParamsBridge) getSourceEvent();
    event.mSource = "click_hot_detail_page";
    bridge.combineEvent(event);
    return bridge;
  }


}
