package com.ss.android.application.article.feed.cards;

import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds recommend-card show events per category name until flush reports that category's events
 * through EventReporter and discards them.
 */
public class CategoryEventCache {
  /**
   * With capacity 4 and load factor 1, the map resizes only once a fifth category is added.
   */
  private Map<String, List<StatEventParams.RecommendCardShowEvent>> cache = new HashMap<>(4, 1);

  /**
   * Add event to cache
   */
  public void add(String categoryName, StatEventParams.RecommendCardShowEvent event){
    // Null events are dropped. A null category is a legal HashMap key and gets its own list.
    if(event == null) return;
    // Any exception here is swallowed, so that event is lost silently.
    try{
      List<StatEventParams.RecommendCardShowEvent> list = cache.get(categoryName);
      if(list == null){
        list = new ArrayList<>();
      }
      list.add(event);
      cache.put(categoryName, list);
    }catch (Exception e){

    }
  }

  /**
   * An empty cache or an unknown category reports nothing. Null entries are skipped, and after
   * reporting the category's list is removed from the map and cleared. The local variable shadows
   * the field of the same name.
   */
  public void flush(String category) {
    if(cache != null && cache.size() > 0){
      if(!cache.containsKey(category))
        return;
      List<StatEventParams.RecommendCardShowEvent> cache = this.cache.get(category);
      if(cache != null && cache.size() > 0){
        for(StatEventParams.RecommendCardShowEvent event : cache){
          if(event != null)
            EventReporter.reportEvent(event);
        }
        this.cache.remove(category);
        cache.clear();
      }
    }
  }
}
