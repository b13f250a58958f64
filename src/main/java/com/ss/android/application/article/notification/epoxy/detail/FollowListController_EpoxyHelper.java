/*
 * Epoxy controller helper. Each time auto models are reset, it gives the controller a new footer
 * model with a fixed id and stages it to that controller. This ensures buildModels finds a
 * non-null footer whose identity stays stable across builds.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import com.airbnb.epoxy.ControllerHelper;
import com.ss.android.application.article.notification.epoxy.list.NotificationListFooterModel;

public class FollowListController_EpoxyHelper extends ControllerHelper<FollowListController> {
    
    private final FollowListController controller;

    public FollowListController_EpoxyHelper(FollowListController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void resetAutoModels() {
        controller.footer = new NotificationListFooterModel();
        controller.footer.id(-1L);
        setControllerToStageTo(controller.footer, controller);
    }
}
