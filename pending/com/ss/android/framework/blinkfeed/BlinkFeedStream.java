/*
 * Holds the JSON shape of a feed response as Gson-mapped classes and turns each item into a
 * BlinkFeed Story. A stream wraps FeedData, whose FeedItem list gives both the batch's time range
 * and, through toStory, the stories themselves. toStory fills in the id, type, title, time,
 * publisher and cover images, and attaches a view intent that opens the item's sslocal detail
 * page. An item without a group id is rejected with IllegalItemException.
 */
package com.ss.android.framework.blinkfeed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.gson.annotations.SerializedName;
import com.htc.blinkfeed.data.Story;
import com.ss.android.application.app.schema.AdsAppBaseActivity;

import java.util.List;

public class BlinkFeedStream {


  @SerializedName("data")
  FeedData data;

  /**
   * Scans every item for the smallest and largest behot time. With an empty list the range comes
   * back as Long.MAX_VALUE to 0, and a null data or item list throws.
   */
  public FeedData.TimeRange getTimeRange() {
    long min = Long.MAX_VALUE;
    long max = 0;
    for (FeedData.FeedItem item : data.items) {
      // Math.min compares as doubles, and the cast then truncates, so a behot time of 1500.7
      // becomes 1500.
      min = (long) Math.min(item.behotTime, min);
      max = (long) Math.max(item.behotTime, max);
    }

    return new FeedData.TimeRange(min, max);
  }

  /**
   * Signals an item that cannot become a Story; toStory throws it when the group id is null or
   * empty.
   */
  public static class IllegalItemException extends Exception {
    public IllegalItemException() {
      super();
    }

    public IllegalItemException(String msg) {
      super(msg);
    }

    public IllegalItemException(Throwable throwable) {
      super(throwable);
    }

    public IllegalItemException(String msg, Throwable throwable) {
      super(msg, throwable);
    }
  }

  public static class FeedData {
    @SerializedName("items")
    List<FeedItem> items;

    public static class TimeRange {
      @SerializedName("min_behot_time")
      public long minBehotTime;

      @SerializedName("max_behot_time")
      public long maxBehotTime;

      public TimeRange(long minBehotTime, long maxBehotTime) {
        this.minBehotTime = minBehotTime;
        this.maxBehotTime = maxBehotTime;
      }

    }

    public static class FeedItem {
      @SerializedName("item_id")
      public String itemId;

      @SerializedName("group_id")
      public String groupId;

      @SerializedName("detail_type")
      public int detailType;

      @SerializedName("behot_time")
      public double behotTime;

      @SerializedName("title")
      public String title;

      @SerializedName("large_image")
      public ImageInfo2 largeImage;

      @SerializedName("middle_image")
      public ImageInfo2 middleImage;

      @SerializedName("author")
      public Author author;

      @SerializedName("subscription")
      public Subscription subscription;

      @SerializedName("publish_time")
      public double publishTime;

      @SerializedName("url")
      public String url;


      /**
       * The non-empty group id becomes the story id. The story is PHOTO when either image object
       * is present, even if its URL list is empty, and TEXT otherwise.
       */
      public Story toStory() throws IllegalItemException{
        if (TextUtils.isEmpty(groupId)) {
          throw new IllegalItemException("Illegal Story");
        }

        Story story = new Story();
        story.setId(groupId);
        story.setType(hasImage() ? Story.Type.PHOTO : Story.Type.TEXT);
        story.setHighlight(true);
        story.setTitle(title);
        // Multiplies by 1000 and then truncates, so a behot time of 1500.25 yields 1500250.
        story.setCreated((long)(behotTime * 1000d));
        story.setAction(buildDetailIntent());

        setPublisherInfo(story);
        setCoverImages(story);

        Logger.log("SsBlinkFeed", "hasImage() = " + hasImage() +  "    title = " + title);

        Logger.log("SsBlinkFeed", "generate story: " + groupId);
        return story;
      }

      private boolean hasImage() {
        // Looks only at whether the image objects exist, not at whether they carry a URL.
        return largeImage != null || middleImage != null;
      }

      /**
       * Uses only the first URL of each list: the large image fills the high-quality slot and the
       * middle image the normal one. An absent or empty list leaves its slot unset.
       */
      private void setCoverImages(Story story) {
        if(largeImage != null && largeImage.urlList != null && largeImage.urlList.size() > 0) {
          story.getCover().setHighQualityImage(largeImage.urlList.get(0).url);
        }
        if(middleImage != null && middleImage.urlList != null && middleImage.urlList.size() > 0) {
          story.getCover().setNormalQualityImage(middleImage.urlList.get(0).url);
        }
      }

      /**
       * subscription takes priority over author. An author without an avatar leaves the icon
       * unset.
       */
      private void setPublisherInfo(Story story) {
        if (subscription != null) {
          story.getPublisher().setId(subscription.sourceId);
          story.getPublisher().setName(subscription.sourceName);
          story.setIcon(subscription.iconUrl);
        } else if(author != null){
          story.getPublisher().setName(author.name);
          if (author.avatar != null) {
            story.setIcon(author.avatar.uri);
          }
        }
      }

      /**
       * Wraps the detail URL, built with fromShare false, through
       * AdsAppBaseActivity.wrapSchemaUrl. The ACTION_VIEW intent carries NEW_TASK, CLEAR_TOP and
       * CLEAR_TASK, so it can start from outside an activity and replaces the activities already
       * in the target task.
       */
      private Intent buildDetailIntent() {
        Uri uri = Uri.parse(
                AdsAppBaseActivity.wrapSchemaUrl(buildDetailUrl(false)));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
      }

      public String buildDetailUrl(boolean fromShare) {
        return
                ("sslocal://detail?group_id=" + groupId + "&item_id=" + itemId + "&aggr_type=0&detail_type="
                        + detailType + "&stay_tt=" + (fromShare ? "1" : "0"));
      }

      public static class Author {
        @SerializedName("name")
        public String name;

        @SerializedName("avatar")
        public Avatar avatar;
        public static class Avatar {

          @SerializedName("uri")
          public String uri;
        }
      }

      public static class Subscription {
        @SerializedName("source_id")
        public String sourceId;

        @SerializedName("source_name")
        public String sourceName;

        @SerializedName("icon_url")
        public String iconUrl;
      }

      public static class ImageInfo2 {
        @SerializedName("url_list")
        public List<UrlInfo> urlList;

        public static class UrlInfo {
          @SerializedName("url")
          public String url;
        }
      }
    }
  }

}
