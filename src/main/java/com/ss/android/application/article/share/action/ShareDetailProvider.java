/*
 * Gives detail ShareAction entries by index or as a list, and reports a labelled detail event.
 */
package com.ss.android.application.article.share.action;

import com.ss.android.detailaction.ShareAction;

import java.util.List;

public interface ShareDetailProvider {
    ShareAction getDetailAction(int i);

    void reportDetail(String label, String eventName, String actionType);

    List<ShareAction> getDetailActions();
}
