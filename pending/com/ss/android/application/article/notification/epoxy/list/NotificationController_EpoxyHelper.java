package com.ss.android.application.article.notification.epoxy.list;

import com.airbnb.epoxy.EpoxyControllerHelper;

public class NotificationController_EpoxyHelper extends EpoxyControllerHelper<NotificationController>
{
  private final NotificationController controller;

  public NotificationController_EpoxyHelper(NotificationController controller)
  {
    this.controller = controller;
  }

  /**
   * Runs before each build: a fresh footer model with fixed id -1, staged to this controller, so
   * buildModels always finds a non-null footer.
   */
  @Override
  public void resetAutoModels()
  {
    this.controller.footer = new NotificationListFooterModel();
    this.controller.footer.setId(-1L);
    setControllerToStageTo(this.controller.footer, this.controller);
  }
}
