package com.ss.android.application.subscribe;

import java.util.Set;

/**
 * contract between the subscribe manager and its collaborators
 */
public interface SubscribeContract {

  /**
   * callback for changes of the subscribe status
   */
  interface SubscribeCallback {
    //refresh the current subscription list
    void onRefresh();

    // item changed
    void onChange(boolean success, long sourceId, boolean subscribed);
  }

  /**
   * supplies the raw response of the subscription list request
   */
  interface SubscribeResponseSource {
    /**
     * Called on a background thread; a null, empty or throwing result counts as a failed refresh.
     */
    String fetchResponse();
  }

  /**
   * Filter on source ids; it is removed and marked handled once a matching subscription changes.
   * An empty or missing id set matches every source.
   */
  public class SubscribeFilter {

    protected Set<Long> ids;
    /**
     * Set by the manager when the filter is removed after matching a change.
     */
    protected boolean handled = false;

    public SubscribeFilter(Set<Long> ids) {
      this.ids = ids;
    }

    public SubscribeFilter() {
      this(null);
    }
  }
}
