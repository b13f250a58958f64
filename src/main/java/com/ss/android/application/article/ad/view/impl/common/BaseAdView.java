package com.ss.android.application.article.ad.view.impl.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.core.AdWrapper;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.view.basic.AdView;
import com.ss.android.application.article.ad.view.basic.CaptureClickFrameLayout;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ad views that the ad view factory makes from an error code: it inflates the
 * subclass's layout, finds the common parts (title, source, label, description, button, dislike,
 * images, play icon and duration), takes the texts the caller sets, and on bind registers the
 * subclass's views as the ad's clickable views and loads its images.
 */
public abstract class BaseAdView extends CaptureClickFrameLayout implements AdView {
  protected Context context;
  protected AdWrapper ad;
  protected AdContainer.AdListener adListener;
  protected int placeholderResId = R.drawable.venus_default_simple_image_placeholder;

  protected View rootView;
  protected TextView titleView;
  protected TextView sourceView;
  protected TextView labelView;
  protected TextView descriptionView;
  protected TextView actionButton;
  protected TextView durationView;
  protected View dislikeView;
  protected SSImageView primaryImageView;
  protected SSImageView secondaryImageView;
  protected SSImageView playIconView;
  protected ViewGroup mediaContainer;

  private final List<View> registeredViews = new ArrayList<>();
  private View.OnClickListener videoCoverClickListener;
  private View.OnClickListener dislikeClickListener;

  public BaseAdView(Context context) {
    super(context);
    this.context = context;
    // Inflated against this frame for its layout params but not attached, so rootView is the
    // layout's own root. addView then puts it inside this frame.
    rootView = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
    addView(rootView);
    // These run from the constructor, before a subclass's field initializers and constructor body,
    // so an override must not rely on its own fields. getLayoutId above is under the same rule.
    bindTextViews();
    bindImageViews();
  }

  protected abstract int getLayoutId();

  public abstract String getLogTag();

  /** Registers, with registerView, the views a click on which opens the ad. */
  protected abstract void registerViews();

  /** Sizes the parts of the layout for the bound ad; nothing to do by default. */
  protected void updateLayout() {
  }

  protected void bindTextViews() {
    titleView = rootView.findViewById(R.id.ad_title);
    sourceView = rootView.findViewById(R.id.ad_source);
    labelView = rootView.findViewById(R.id.ad_label);
    descriptionView = rootView.findViewById(R.id.ad_description);
    actionButton = rootView.findViewById(R.id.ad_action_button);
    durationView = rootView.findViewById(R.id.ad_duration);
    dislikeView = rootView.findViewById(R.id.ad_dislike);
  }

  protected void bindImageViews() {
    primaryImageView = rootView.findViewById(R.id.ad_primary_image);
    secondaryImageView = rootView.findViewById(R.id.ad_secondary_image);
    playIconView = rootView.findViewById(R.id.ad_play_icon);
    mediaContainer = rootView.findViewById(R.id.ad_media_container);
  }

  /** Loads the ad's cover into the primary image and its icon into the secondary one. */
  protected void bindImages() {
    // An empty value loads nothing and leaves the view's current image.
    if (primaryImageView != null && !StringUtils.isEmpty(ad.getCreativeId())) {
      GlideImageLoader2.loadImage(context, ad.getCreativeId(), primaryImageView, placeholderResId);
    }
    if (secondaryImageView != null && !StringUtils.isEmpty(ad.getSourceName())) {
      GlideImageLoader2.loadImage(context, ad.getSourceName(), secondaryImageView, placeholderResId);
    }
  }

  /** A null view (one the layout lacks) is left out. */
  protected void registerView(Object view) {
    // Null and non-views are dropped. A view registered twice is kept once, so the ad gets each
    // view a single time.
    if (view instanceof View && !registeredViews.contains(view)) {
      registeredViews.add((View) view);
    }
  }

  protected void registerViewArray(View[] views) {
    for (View view : views) {
      registerView(view);
    }
  }

  @Override
  public void bindAd(AdWrapper ad) {
    // A null or invalid ad binds nothing and leaves the previously bound ad in place.
    if (ad == null || !ad.isValid()) {
      return;
    }
    this.ad = ad;
    // Ad.getAdId() is the ad's title (InhouseAd's mTitle, AdMob's headline; AdEvents reads it as the title).
    setTextIfAny(titleView, ad.getAdId());
    bindImages();
    boolean video = AdItem.isTtRenderable(ad);
    ViewUtils.setVisibilitySafely(playIconView, video ? View.VISIBLE : View.GONE);
    ViewUtils.setVisibilitySafely(durationView, video ? View.VISIBLE : View.GONE);
    if (video && durationView != null) {
      durationView.setText(StringUtils.secondsToTimer(ad.getVideoInfo().mDuration));
    }
    if (mediaContainer != null) {
      // setOnClickListener makes a view clickable even with a null listener. The next line undoes
      // that, so without a listener the container takes no taps.
      mediaContainer.setOnClickListener(videoCoverClickListener);
      mediaContainer.setClickable(videoCoverClickListener != null);
    }
    // The layout is sized before the views are registered. The list is cleared first so that views
    // from an earlier bind are not handed to this ad.
    updateLayout();
    registeredViews.clear();
    registerViews();
    // The ad gets a copy, so the next bind's clear does not empty the list it holds.
    ad.bindAdViewWithViews(this, new ArrayList<>(registeredViews));
    // Binding hooks the ad's click on every registered view, the dislike button too: it keeps its own.
    if (dislikeView != null && dislikeClickListener != null) {
      dislikeView.setOnClickListener(dislikeClickListener);
    }
  }

  @Override
  public void detachAd(AdWrapper ad, boolean forceRelease) {
    // Works on the ad bound here, not on the argument. The ad is told the view is hidden before it
    // is dropped.
    if (this.ad != null) {
      this.ad.setAdViewVisible(this, false);
    }
    this.ad = null;
  }

  @Override
  public void setAdViewVisible(AdWrapper ad, boolean visibleToUser) {
    // Reports on the ad passed in, which may differ from the bound one.
    if (ad != null && ad.isValid()) {
      ad.setAdViewVisible(this, visibleToUser);
    }
  }

  @Override
  public AdView setTitle(String title) {
    setTextIfAny(titleView, title);
    return this;
  }

  @Override
  public AdView setTitleWithIcon(String title, String iconUrl) {
    // The title goes into the label view here, not the title view.
    setTextIfAny(labelView, title);
    if (secondaryImageView != null && !StringUtils.isEmpty(iconUrl)) {
      GlideImageLoader2.loadImage(context, iconUrl, secondaryImageView, placeholderResId);
    }
    return this;
  }

  @Override
  public AdView setDescription(String description) {
    setTextIfAny(descriptionView, description);
    return this;
  }

  @Override
  public AdView setButtonText(String buttonText) {
    setTextIfAny(actionButton, buttonText);
    return this;
  }

  @Override
  public AdView setImageSize(int width, int height) {
    // Size is left to the layout; returning this keeps call chains working.
    return this;
  }

  @Override
  public AdView setImageWidth(int width) {
    return this;
  }

  /** Empty text keeps what the view shows. */
  private static void setTextIfAny(TextView view, String text) {
    if (view != null && !StringUtils.isEmpty(text)) {
      view.setText(text);
    }
  }

  @Override
  public ViewGroup getPinView() {
    return mediaContainer;
  }

  @Override
  public void unbind() {
    // Unlike detachAd, the ad is not told the view is hidden.
    setOnViewClickListener(null);
    ad = null;
  }

  @Override
  public void setOnCloseClickListener(View.OnClickListener listener) {
    // The close and dislike buttons are one view: no close listener leaves the dislike one.
    if (dislikeView != null && listener != null) {
      dislikeClickListener = listener;
      dislikeView.setOnClickListener(listener);
    }
  }

  @Override
  public void setOnPopIconClickListener(View.OnClickListener listener) {
    // Unlike the close listener, a null listener here clears the dislike click.
    if (dislikeView != null) {
      dislikeClickListener = listener;
      dislikeView.setOnClickListener(listener);
    }
  }

  @Override
  public void setOnVideoCoverClickListener(View.OnClickListener listener) {
    // Only stored here; it reaches the media container at the next bindAd.
    videoCoverClickListener = listener;
  }

  @Override
  public void setAdListener(AdContainer.AdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public AdContainer.AdListener getAdListener() {
    return adListener;
  }

  @Override
  public View getInnerView() {
    return rootView;
  }
}
