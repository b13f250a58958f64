/*
 * Epoxy controller that turns a NotificationList into rows. Follow notifications become follow
 * models, every other type becomes a media-content model, and a footer row is added while more
 * pages remain. Callers set the list, footer status, listener and extra json, then request a
 * build, because these setters do not rebuild on their own. Each row reports a show event when
 * bound and carries click listeners that open a link, report the click and mark the item read
 * before rebuilding. If building one row fails, the error is logged and that row is skipped.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelBoundListener;
import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.notification.NotificationList;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.utils.app.TimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationController extends EpoxyController
{
  public static final String TAG = "NotificationController";
  /**
   * The generated helper recreates this model before each build and gives it a fixed id.
   */
  NotificationListFooterModel footer;
  private final Context mContext;
  private final TimeFormatter mDateTimeFormat;
  private JSONObject mExtJson;
  /**
   * With status 0 the footer asks for the next page as soon as it is bound; any other value is
   * passed to the footer as it is.
   */
  private int mFooterStatus;
  private NotificationList.NotificationExtra mHeader;
  private NotificationList mList;
  private FooterLoadMoreListener mListener;
  private final EventParams mHelper;

  public NotificationController(Context context, EventParams helper)
  {
    this.mDateTimeFormat = new TimeFormatter(context);
    this.mContext = context;
    this.mHelper = helper;
  }

  private void addModel(NotificationList.NotificationItem notification)
  {
    // Type 110 is the only type rendered with a follow row; every other type goes to the
    // media-content row.
    if (notification.mType == 110)
      addFollowModel(notification);
    else
      addMediaContentModel(notification);
  }

  private void addFollowModel(final NotificationList.NotificationItem notification)
  {
    // The user object is read here, so an item with a null user throws, and buildModels then skips
    // that item.
    NotificationFollowViewModel followModel = new NotificationFollowViewModel().id(notification.mMsgId).setText(notification.mContent).setShiningView(notification.mUser.mUserVerify).setStatus((int)notification.mStatus).setIconType(getTypeEmoji(notification)).setTime(this.mDateTimeFormat.formatNotificationTime(notification.mCreateTime)).setFollowing(notification.toDetailItem()).setBoundListener(new OnModelBoundListener<NotificationFollowViewModel, NotificationFollowView>()
    {
      @Override
      public void onModelBound(NotificationFollowViewModel model, NotificationFollowView view, int position)
      {
        // A show event is reported on bind only when the view is not attached to the window yet for this view.
        if (!ViewCompat.isAttachedToWindow(view))
        {
          StatEventParams.NotifyItemShowEvent showEvent = new StatEventParams.NotifyItemShowEvent();
          showEvent.combineJsonObjectV3(notification.mLogPb);
          EventReporter.reportEvent(showEvent);
        }
      }
    });
    // The icon and listeners are set before addTo, because a model should not change after it has
    // been added.
    bindIcon(followModel, notification);
    bindOnClickListener(followModel, notification);
    followModel.addTo(this);
  }

  private void addMediaContentModel(final NotificationList.NotificationItem notification)
  {
    NotificationMediaContentViewModel mediaContentModel = new NotificationMediaContentViewModel().setId(notification.mMsgId).setText(notification.mContent).setShiningView(notification.mUser.mUserVerify).setIconType(getTypeEmoji(notification)).setStatus((int)notification.mStatus).setTime(this.mDateTimeFormat.formatNotificationTime(notification.mCreateTime)).setBoundListener(new OnModelBoundListener<NotificationMediaContentViewModel, NotificationMediaContentView>()
    {
      @Override
      public void onModelBound(NotificationMediaContentViewModel model, NotificationMediaContentView view, int position)
      {
        // This row follows the same show-event rule as the follow row.
        if (!ViewCompat.isAttachedToWindow(view))
        {
          StatEventParams.NotifyItemShowEvent showEvent = new StatEventParams.NotifyItemShowEvent();
          showEvent.combineJsonObjectV3(notification.mLogPb);
          EventReporter.reportEvent(showEvent);
        }
      }
    });
    bindIcon(mediaContentModel, notification);
    bindMediaContent(mediaContentModel, notification);
    bindOnClickListener(mediaContentModel, notification);
    mediaContentModel.addTo(this);
  }

  private void bindIcon(NotificationFollowViewModel model, NotificationList.NotificationItem notification)
  {
    // With icon type 4 and a user present, the row shows the user's avatar url; any other type, or
    // a missing user, falls back to the predefined icon for that type.
    if ((notification.mUser != null) && (notification.mIconType == 4))
    {
      model.setIcon(notification.mUser.mAvatarUrl);
      return;
    }
    model.setPredefinedIcon(notification.mIconType);
  }

  private void bindIcon(NotificationMediaContentViewModel model, NotificationList.NotificationItem notification)
  {
    if ((notification.mUser != null) && (notification.mIconType == 4))
    {
      model.setIcon(notification.mUser.mAvatarUrl);
      return;
    }
    model.setPredefinedIcon(notification.mIconType);
  }

  private void bindMediaContent(NotificationMediaContentViewModel model, NotificationList.NotificationItem notification)
  {
    // Without media, the model gets no thumbnail.
    if (notification.mContentMedia != null)
      model.setMediaContent(notification.mContentMedia.mRefThumbUrl);
  }

  private void bindOnClickListener(NotificationFollowViewModel model, NotificationList.NotificationItem notification)
  {
    // The content listener is set even when the link is empty, because it also reports the click
    // and marks the item read. The avatar listener exists only when the user has a link.
    model.setContentListener(new MessageClickListener(notification, notification.mLink, this.mExtJson, this.mHelper));
    if (!TextUtils.isEmpty(notification.mUser.mLink))
      model.setAvatarListener(new MessageClickListener(notification, notification.mUser.mLink, this.mExtJson, this.mHelper));
  }

  private void bindOnClickListener(NotificationMediaContentViewModel model, NotificationList.NotificationItem notification)
  {
    model.setContentListener(new MessageClickListener(notification, notification.mLink, this.mExtJson, this.mHelper));
    if (!TextUtils.isEmpty(notification.mUser.mLink))
      model.setAvatarListener(new MessageClickListener(notification, notification.mUser.mLink, this.mExtJson, this.mHelper));
  }

  private JSONObject getCommonParam()
  {
    return this.mExtJson;
  }

  private int getTypeEmoji(NotificationList.NotificationItem notification)
  {
    // For example, type 41 or 42 maps to thumbs_up, 32 maps to speech_balloon, 110 or 111 maps to
    // waving_hand_sign, and any other type returns -1.
    if ((notification.mType == 42) || (notification.mType == 41))
      return R.drawable.thumbs_up;
    if (notification.mType == 32)
      return R.drawable.speech_balloon;
    if ((notification.mType == 110) || (notification.mType == 111))
      return R.drawable.waving_hand_sign;
    return -1;
  }

  @Override
  protected void buildModels()
  {
    // A null list builds no rows at all, not even the footer.
    if (this.mList != null)
    {
      for (NotificationList.NotificationItem notification : this.mList.mNotifications)
      {
        // The try around each item keeps one bad notification from stopping the whole build.
        try
        {
          addModel(notification);
        }
        catch (Exception e)
        {
          Crashlytics.logException(e);
        }
      }
      // Binding the footer while idle triggers loading of the next page
      this.footer.setStatus(this.mFooterStatus).setBoundListener(new OnModelBoundListener<NotificationListFooterModel, NotificationListFooter>()
      {
        @Override
        public void onModelBound(NotificationListFooterModel model, NotificationListFooter footerView, int position)
        {
          if (NotificationController.this.mFooterStatus == 0)
            NotificationController.this.mListener.onLoadMore();
        }
      }).setLoadMoreListener(this.mListener).addIf(this.mList.mHasMore, this);
    }
  }

  public boolean isEmpty()
  {
    // The list counts as empty both when none has been set and when it has no items.
    return (this.mList == null) || (this.mList.mNotifications.isEmpty());
  }

  public void setExtJson(JSONObject extJson)
  {
    this.mExtJson = extJson;
  }

  public void setFooterLoadMoreListener(FooterLoadMoreListener listener)
  {
    this.mListener = listener;
  }

  public void setFooterStatus(int footerStatus)
  {
    // The new status takes effect only on the next build.
    this.mFooterStatus = footerStatus;
  }

  public void setNotificationList(NotificationList list)
  {
    this.mList = list;
  }

  /**
   * Click handler for one row and one target url; the content and avatar listeners both use it,
   * each with a different url.
   */
  public class MessageClickListener
    implements View.OnClickListener
  {
    private JSONObject extJson;
    private EventParams eventHelper;
    private NotificationList.NotificationItem notification;
    private String targetUrl;

    public MessageClickListener(NotificationList.NotificationItem notification, String targetUrl, JSONObject extJson, EventParams eventHelper)
    {
      this.notification = notification;
      this.extJson = extJson;
      this.targetUrl = targetUrl;
      this.eventHelper = eventHelper;
    }

    private void fillEnterProfileParams(EventParams params, String url)
    {
      // Reads the log_pb query parameter as JSON and copies its click_by and position values into
      // the params. If the parameter is missing or invalid, the exception is swallowed and the
      // earlier values stay.
      Uri uri = Uri.parse(url);
      try
      {
        JSONObject logPb = new JSONObject(uri.getQueryParameter("log_pb"));
        params.putObject("enter_profile_click_by", logPb.get("click_by"));
        params.putObject("enter_profile_position", logPb.get("position"));
      }
      catch (Exception e)
      {
      }
    }

    private void openUrl(String url)
    {
      Bundle bundle = new Bundle();
      JSONObject detailSource = new JSONObject();
      try
      {
        // extJson must be set before any click, because a null value throws out of openUrl and
        // onClick only logs it.
        detailSource.put("Source", this.extJson.optString("View"));
        bundle.putString("detail_source", detailSource.toString());
      }
      catch (JSONException e)
      {
      }
      EventParams params = new EventParams(this.eventHelper, getClass());
      params.putString("enter_from", "click_message");
      params.putString("View", this.extJson.optString("View"));
      // This value is replaced by the log_pb position whenever the url carries one.
      params.putString("enter_profile_position", "notification_page");
      fillEnterProfileParams(params, url);
      bundle.putString("user_name", this.notification.mUser.mScreenName);
      bundle.putString("avatar_url", this.notification.mUser.mAvatarUrl);
      UrlRouter.getInstance().openUrlWithBundle(NotificationController.this.mContext, url, bundle, params);
    }

    private void reportClick()
    {
      JSONObject commonParam = NotificationController.this.getCommonParam();
      AppEvents.NotifyItemClick clickEvent = new AppEvents.NotifyItemClick();
      // The common params are merged first and the item's log data second. The event is then sent
      // twice: once as built and once in the form that toV3 returns.
      clickEvent.combineJsonObject(commonParam);
      clickEvent.mNotifyId = String.valueOf(this.notification.mMsgId);
      clickEvent.mNotifyType = this.notification.mType;
      clickEvent.extraJson = this.notification.mLogPb;
      clickEvent.combineJsonObject(clickEvent.extraJson);
      EventReporter.reportEvent(clickEvent);
      EventReporter.reportEvent(clickEvent.toV3(null));
    }

    @Override
    public void onClick(View view)
    {
      // An empty link skips navigation, but the click is still reported and the row is still
      // marked read.
      if (!TextUtils.isEmpty(this.targetUrl))
      {
        try
        {
          openUrl(this.targetUrl);
        }
        catch (Exception e)
        {
          Logger.e(NotificationController.TAG, e.toString());
        }
      }
      reportClick();
      // Mark the notification as read and refresh the list
      this.notification.mStatus = 2L;
      NotificationController.this.requestModelBuild();
    }
  }
}
