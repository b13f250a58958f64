/*
 * Names the action-dialog item click listener for detail pages, adding no methods.
 */
package com.ss.android.application.article.detail;

import com.ss.android.detailaction.ActionDialog;
import com.ss.android.detailaction.DetailActionItem;

public interface DetailActionListener<T extends DetailActionItem, P extends ActionDialog> extends
    ActionDialog.ItemClickListener<T, P> {
}
