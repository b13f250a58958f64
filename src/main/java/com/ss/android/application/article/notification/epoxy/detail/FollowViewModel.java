/*
 * Epoxy model that holds five display values for a FollowView and pushes them onto the view when
 * it is bound. Each setter sets its own bit in a change set, calls onMutation, stores the value
 * and returns the model for chaining. A first bind pushes every value, while a rebind against a
 * previous FollowViewModel pushes only the values that differ. Equality and hashing cover the same
 * values, and both judge listeners only by whether they are set.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.social.FollowState;

import java.util.BitSet;

public class FollowViewModel extends EpoxyModel<FollowView>
  implements GeneratedModel<FollowView>
{
  private OnModelBoundListener<FollowViewModel, FollowView> boundListener;
  /**
   * Each setter sets one bit: 0 for text, 1 for following, 2 for label, 3 for avatar and 4 for the
   * content listener.
   */
  private final BitSet changedFlags = new BitSet(5);
  private String avatar;
  private View.OnClickListener contentListener = null;
  private FollowState following;
  private String label;
  private OnModelUnboundListener<FollowViewModel, FollowView> unboundListener;
  private CharSequence text;

  @Override
  public EpoxyModel<FollowView> id(long id)
  {
    return setId(id);
  }

  @Override
  public void bind(FollowView view)
  {
    super.bind(view);
    view.setContentListener(this.contentListener);
    view.setAvatar(this.avatar);
    view.setFollowing(this.following);
    view.setLabel(this.label);
    view.setText(this.text);
  }

  @Override
  public void bind(FollowView view, EpoxyModel<?> previouslyBoundModel)
  {
    if (!(previouslyBoundModel instanceof FollowViewModel))
    {
      // With no previous model of this type there is nothing to compare against, so every value is
      // pushed.
      bind(view);
      return;
    }
    FollowViewModel previousModel = (FollowViewModel)previouslyBoundModel;
    // The base bind runs once here, and the checks below replace the full push that bind(view)
    // would do.
    super.bind(view);
    // Only push the attributes that differ from the previously bound model
    if ((this.contentListener == null) != (previousModel.contentListener == null))
      view.setContentListener(this.contentListener);
    // For example, if the new avatar is null and the previous one was set, the view still gets
    // setAvatar(null) so the old image is cleared; when both are null, the call is skipped.
    if (this.avatar != null ? !this.avatar.equals(previousModel.avatar) : previousModel.avatar != null)
      view.setAvatar(this.avatar);
    if (this.following != null ? !this.following.equals(previousModel.following) : previousModel.following != null)
      view.setFollowing(this.following);
    if (this.label != null ? !this.label.equals(previousModel.label) : previousModel.label != null)
      view.setLabel(this.label);
    if (this.text != null ? !this.text.equals(previousModel.text) : previousModel.text != null)
      view.setText(this.text);
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount)
  {
    // The model always takes every span, so in a grid layout each of these rows is full width.
    return totalSpanCount;
  }

  @Override
  protected int getDefaultLayout()
  {
    return R.layout.follow_view;
  }

  @Override
  public void handlePreBind(EpoxyViewHolder holder, FollowView view, int position)
  {
  }

  @Override
  public void handlePostBind(FollowView view, int position)
  {
    // Runs after bind with the adapter position, so the listener sees a view that already holds
    // this model's values.
    if (this.boundListener != null)
      this.boundListener.onModelBound(this, view, position);
  }

  @Override
  public void unbind(FollowView view)
  {
    super.unbind(view);
    if (this.unboundListener != null)
      this.unboundListener.onModelUnbound(this, view);
    // The click listener is cleared after the unbound callback, so a recycled view no longer holds
    // this model's listener.
    view.setContentListener(null);
  }

  public FollowViewModel setAvatar(String avatar)
  {
    this.changedFlags.set(3);
    // onMutation runs before the value changes, which lets Epoxy check that the model is not being
    // changed after it was added to a controller.
    onMutation();
    this.avatar = avatar;
    return this;
  }

  public FollowViewModel setContentListener(View.OnClickListener contentListener)
  {
    this.changedFlags.set(4);
    onMutation();
    this.contentListener = contentListener;
    return this;
  }

  public FollowViewModel setFollowing(FollowState following)
  {
    this.changedFlags.set(1);
    onMutation();
    this.following = following;
    return this;
  }

  public FollowViewModel setId(long id)
  {
    super.id(id);
    return this;
  }

  public FollowViewModel setLabel(String label)
  {
    this.changedFlags.set(2);
    onMutation();
    this.label = label;
    return this;
  }

  public FollowViewModel setText(CharSequence text)
  {
    this.changedFlags.set(0);
    onMutation();
    this.text = text;
    return this;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (!(other instanceof FollowViewModel))
      return false;
    if (!super.equals(other))
      return false;
    FollowViewModel otherModel = (FollowViewModel)other;
    // Listeners are compared only by presence
    if ((this.boundListener == null) != (otherModel.boundListener == null))
      return false;
    if ((this.unboundListener == null) != (otherModel.unboundListener == null))
      return false;
    if (this.text != null ? !this.text.equals(otherModel.text) : otherModel.text != null)
      return false;
    if (this.following != null ? !this.following.equals(otherModel.following) : otherModel.following != null)
      return false;
    if (this.label != null ? !this.label.equals(otherModel.label) : otherModel.label != null)
      return false;
    if (this.avatar != null ? !this.avatar.equals(otherModel.avatar) : otherModel.avatar != null)
      return false;
    return (this.contentListener == null) == (otherModel.contentListener == null);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // Each step multiplies by 31 before it adds, so field order matters. A set listener adds 1 and
    // a null value adds 0, which mirrors the rules in equals.
    result = result * 31 + (this.boundListener != null ? 1 : 0);
    result = result * 31 + (this.unboundListener != null ? 1 : 0);
    result = result * 31 + (this.text != null ? this.text.hashCode() : 0);
    result = result * 31 + (this.following != null ? this.following.hashCode() : 0);
    result = result * 31 + (this.label != null ? this.label.hashCode() : 0);
    result = result * 31 + (this.avatar != null ? this.avatar.hashCode() : 0);
    return result * 31 + (this.contentListener == null ? 0 : 1);
  }

  @Override
  public String toString()
  {
    // The string lists the fields first and then appends the base model's own string.
    return "FollowViewModel_{text_CharSequence=" + this.text + ", following_FollowStatus=" + this.following + ", label_String=" + this.label + ", avatar_String=" + this.avatar + ", contentListener_OnClickListener=" + this.contentListener + "}" + super.toString();
  }
}
