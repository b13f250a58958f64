/*
 * Recreates the controller's footer model before models are built. It gives the model the fixed id
 * -1 and stages it to the controller, so buildModels can configure it and add it.
 */
package com.ss.android.application.article.notification.epoxy.list;

import com.airbnb.epoxy.ControllerHelper;

public class NotificationController_EpoxyHelper extends ControllerHelper<NotificationController>
{
  private final NotificationController controller;

  public NotificationController_EpoxyHelper(NotificationController controller)
  {
    this.controller = controller;
  }

  @Override
  public void resetAutoModels()
  {
    this.controller.footer = new NotificationListFooterModel();
    this.controller.footer.id(-1L);
    setControllerToStageTo(this.controller.footer, this.controller);
  }
}
