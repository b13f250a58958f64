/*
 * Epoxy model that holds the data for one follow-notification row and pushes it onto a
 * NotificationFollowView. Chained setters record each assigned property in a BitSet, call
 * onMutation, then store the value. The one-argument bind copies every value to the view, while
 * the two-argument bind sends only values that differ from the model previously bound there. The
 * URL icon and the numeric predefined icon exclude each other, and their bits decide which one is
 * shown. unbind detaches the view's click listeners.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.social.FollowState;

import java.util.BitSet;

public class NotificationFollowViewModel extends EpoxyModel<NotificationFollowView>
        implements GeneratedModel<NotificationFollowView> {
    /**
     * One bit per property, set by its setter: 0 following, 2 text, 3 time, 4 shiningView, 5 icon,
     * 6 iconType, 7 contentListener, 8 avatarListener, 9 status, 10 predefinedIcon. Only bits 5
     * and 10 are read, to choose the icon kind when binding. The set is not part of equals or
     * hashCode.
     */
    private final BitSet assignedFields = new BitSet(11);
    private OnModelBoundListener<NotificationFollowViewModel, NotificationFollowView> boundListener;
    private OnModelUnboundListener<NotificationFollowViewModel, NotificationFollowView> unboundListener;
    private FollowState following;
    private View.OnClickListener followListener = null;
    private String text;
    private String time;
    private String shiningView;
    private String icon;
    private int iconType = 0;
    /**
     * Initialized from followListener, which is already null at this point, so contentListener and
     * avatarListener also start out null.
     */
    private View.OnClickListener contentListener = followListener;
    private View.OnClickListener avatarListener = followListener;
    private int status = 0;
    private int predefinedIcon = 0;

    @Override
    public void unbind(NotificationFollowView notificationFollowView) {
        super.unbind(notificationFollowView);
        if (this.unboundListener != null) {
            this.unboundListener.onModelUnbound(this, notificationFollowView);
        }
        notificationFollowView.setFollowListener(null);
        notificationFollowView.setContentListener(null);
        notificationFollowView.setAvatarListener(null);
    }

    /**
     * Each setter follows the same order: mark its bit, call onMutation so the Epoxy base class
     * sees the change, store the value, and return this for chaining.
     */
    public NotificationFollowViewModel setFollowing(FollowState state) {
        this.assignedFields.set(0);
        onMutation();
        this.following = state;
        return this;
    }

    public NotificationFollowViewModel setText(String str) {
        this.assignedFields.set(2);
        onMutation();
        this.text = str;
        return this;
    }

    public NotificationFollowViewModel setTime(String str) {
        this.assignedFields.set(3);
        onMutation();
        this.time = str;
        return this;
    }

    public NotificationFollowViewModel setShiningView(String str) {
        this.assignedFields.set(4);
        onMutation();
        this.shiningView = str;
        return this;
    }

    /**
     * Chooses the URL icon. It clears bit 10 and resets predefinedIcon to 0, so bind shows the URL
     * and equals and hashCode no longer see an earlier predefined number.
     */
    public NotificationFollowViewModel setIcon(String str) {
        this.assignedFields.set(5);
        this.assignedFields.clear(10);
        this.predefinedIcon = 0;
        onMutation();
        this.icon = str;
        return this;
    }

    public NotificationFollowViewModel setIconType(int iconType) {
        this.assignedFields.set(6);
        onMutation();
        this.iconType = iconType;
        return this;
    }

    public NotificationFollowViewModel setContentListener(View.OnClickListener onClickListener) {
        this.assignedFields.set(7);
        onMutation();
        this.contentListener = onClickListener;
        return this;
    }

    public NotificationFollowViewModel setAvatarListener(View.OnClickListener onClickListener) {
        this.assignedFields.set(8);
        onMutation();
        this.avatarListener = onClickListener;
        return this;
    }

    public NotificationFollowViewModel setStatus(int status) {
        this.assignedFields.set(9);
        onMutation();
        this.status = status;
        return this;
    }

    /**
     * Mirror of setIcon. Example: setIcon("u") then setPredefinedIcon(2) leaves bit 10 set, bit 5
     * clear, icon null and predefinedIcon 2, so bind calls setPredefinedIcon(2).
     */
    public NotificationFollowViewModel setPredefinedIcon(int predefinedIcon) {
        this.assignedFields.set(10);
        this.assignedFields.clear(5);
        this.icon = null;
        onMutation();
        this.predefinedIcon = predefinedIcon;
        return this;
    }

    /**
     * Overridden only to narrow the return type, so id can be chained with the setters.
     */
    public NotificationFollowViewModel id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public void handlePostBind(NotificationFollowView notificationFollowView, int position) {
        if (this.boundListener != null) {
            this.boundListener.onModelBound(this, notificationFollowView, position);
        }
    }

    @Override
    public void bind(NotificationFollowView notificationFollowView) {
        super.bind(notificationFollowView);
        notificationFollowView.setContentListener(this.contentListener);
        notificationFollowView.setShiningView(this.shiningView);
        notificationFollowView.setIconType(this.iconType);
        notificationFollowView.setFollowing(this.following);
        // A URL icon wins when bit 5 is set. Otherwise the predefined number is shown, which is 0
        // if setPredefinedIcon never ran.
        if (this.assignedFields.get(5)) {
            notificationFollowView.setIcon(this.icon);
        } else if (this.assignedFields.get(10)) {
            notificationFollowView.setPredefinedIcon(this.predefinedIcon);
        } else {
            notificationFollowView.setPredefinedIcon(this.predefinedIcon);
        }
        notificationFollowView.setAvatarListener(this.avatarListener);
        notificationFollowView.setStatus(this.status);
        notificationFollowView.setFollowListener(this.followListener);
        notificationFollowView.setText(this.text);
        notificationFollowView.setTime(this.time);
    }

    @Override
    public void bind(NotificationFollowView notificationFollowView, EpoxyModel epoxyModel) {
        if (epoxyModel instanceof NotificationFollowViewModel) {
            NotificationFollowViewModel notificationFollowViewModel = (NotificationFollowViewModel) epoxyModel;
            super.bind(notificationFollowView);
            if ((this.contentListener == null) != (notificationFollowViewModel.contentListener == null)) {
                notificationFollowView.setContentListener(this.contentListener);
            }
            // Pushes when exactly one side is null or the strings differ. Null on both sides
            // pushes nothing.
            if (this.shiningView != null) {
                if (!this.shiningView.equals(notificationFollowViewModel.shiningView)) {
                    notificationFollowView.setShiningView(this.shiningView);
                }
            } else if (notificationFollowViewModel.shiningView != null) {
                notificationFollowView.setShiningView(this.shiningView);
            }
            if (this.iconType != notificationFollowViewModel.iconType) {
                notificationFollowView.setIconType(this.iconType);
            }
            if (this.following != null) {
                if (!this.following.equals(notificationFollowViewModel.following)) {
                    notificationFollowView.setFollowing(this.following);
                }
            } else if (notificationFollowViewModel.following != null) {
                notificationFollowView.setFollowing(this.following);
            }
            // The icon choice compares bit states as well as values. A URL is pushed when the
            // previous model showed a predefined icon or a different URL. A number is pushed when
            // the previous model showed a URL or another number. With neither bit set,
            // predefinedIcon is always 0. Example: previous icon "a", current nothing set, so
            // setPredefinedIcon(0) runs.
            if (this.assignedFields.get(5)) {
                if (!notificationFollowViewModel.assignedFields.get(5)) {
                    notificationFollowView.setIcon(this.icon);
                } else if (this.icon != null) {
                    if (!this.icon.equals(notificationFollowViewModel.icon)) {
                        notificationFollowView.setIcon(this.icon);
                    }
                } else if (notificationFollowViewModel.icon != null) {
                    notificationFollowView.setIcon(this.icon);
                }
            } else if (this.assignedFields.get(10)) {
                if (notificationFollowViewModel.assignedFields.get(5) || this.predefinedIcon != notificationFollowViewModel.predefinedIcon) {
                    notificationFollowView.setPredefinedIcon(this.predefinedIcon);
                }
            } else if (notificationFollowViewModel.assignedFields.get(5) || notificationFollowViewModel.assignedFields.get(10)) {
                notificationFollowView.setPredefinedIcon(this.predefinedIcon);
            }
            if ((this.avatarListener == null) != (notificationFollowViewModel.avatarListener == null)) {
                notificationFollowView.setAvatarListener(this.avatarListener);
            }
            if (this.status != notificationFollowViewModel.status) {
                notificationFollowView.setStatus(this.status);
            }
            if ((this.followListener == null) != (notificationFollowViewModel.followListener == null)) {
                notificationFollowView.setFollowListener(this.followListener);
            }
            if (this.text != null) {
                if (!this.text.equals(notificationFollowViewModel.text)) {
                    notificationFollowView.setText(this.text);
                }
            } else if (notificationFollowViewModel.text != null) {
                notificationFollowView.setText(this.text);
            }
            if (this.time != null) {
                if (!this.time.equals(notificationFollowViewModel.time)) {
                    notificationFollowView.setTime(this.time);
                    return;
                }
                return;
            } else if (notificationFollowViewModel.time != null) {
                notificationFollowView.setTime(this.time);
                return;
            } else {
                return;
            }
        }
        // Reached only when the previous model is of another class, which gets a full bind.
        bind(notificationFollowView);
    }

    /**
     * No bit is recorded for this listener, but whether it is set still affects equals and
     * hashCode.
     */
    public NotificationFollowViewModel setBoundListener(OnModelBoundListener<NotificationFollowViewModel, NotificationFollowView> listener) {
        onMutation();
        this.boundListener = listener;
        return this;
    }

    @Override
    public int getSpanSize(int spanCount, int position, int itemCount) {
        return spanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.notification_follow_view;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NotificationFollowViewModel)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        NotificationFollowViewModel notificationFollowViewModel = (NotificationFollowViewModel) obj;
        if ((this.boundListener == null) != (notificationFollowViewModel.boundListener == null)) {
            return false;
        }
        if ((this.unboundListener == null) != (notificationFollowViewModel.unboundListener == null)) {
            return false;
        }
        if (this.following != null) {
            if (!this.following.equals(notificationFollowViewModel.following)) {
                return false;
            }
        } else if (notificationFollowViewModel.following != null) {
            return false;
        }
        if ((this.followListener == null) != (notificationFollowViewModel.followListener == null)) {
            return false;
        }
        if (this.text != null) {
            if (!this.text.equals(notificationFollowViewModel.text)) {
                return false;
            }
        } else if (notificationFollowViewModel.text != null) {
            return false;
        }
        if (this.time != null) {
            if (!this.time.equals(notificationFollowViewModel.time)) {
                return false;
            }
        } else if (notificationFollowViewModel.time != null) {
            return false;
        }
        if (this.shiningView != null) {
            if (!this.shiningView.equals(notificationFollowViewModel.shiningView)) {
                return false;
            }
        } else if (notificationFollowViewModel.shiningView != null) {
            return false;
        }
        if (this.icon != null) {
            if (!this.icon.equals(notificationFollowViewModel.icon)) {
                return false;
            }
        } else if (notificationFollowViewModel.icon != null) {
            return false;
        }
        if (this.iconType != notificationFollowViewModel.iconType) {
            return false;
        }
        if ((this.contentListener == null) != (notificationFollowViewModel.contentListener == null)) {
            return false;
        }
        if ((this.avatarListener == null) != (notificationFollowViewModel.avatarListener == null)) {
            return false;
        }
        if (this.status != notificationFollowViewModel.status) {
            return false;
        }
        return this.predefinedIcon == notificationFollowViewModel.predefinedIcon;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result * 31 + (this.boundListener != null ? 1 : 0);
        result = result * 31 + (this.unboundListener != null ? 1 : 0);
        result = result * 31 + (this.following != null ? this.following.hashCode() : 0);
        result = result * 31 + (this.followListener != null ? 1 : 0);
        result = result * 31 + (this.text != null ? this.text.hashCode() : 0);
        result = result * 31 + (this.time != null ? this.time.hashCode() : 0);
        result = result * 31 + (this.shiningView != null ? this.shiningView.hashCode() : 0);
        result = result * 31 + (this.icon != null ? this.icon.hashCode() : 0);
        result = result * 31 + this.iconType;
        result = result * 31 + (this.contentListener != null ? 1 : 0);
        result = result * 31 + (this.avatarListener == null ? 0 : 1);
        result = result * 31 + this.status;
        result = result * 31 + this.predefinedIcon;
        return result;
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, NotificationFollowView notificationFollowView, int position) {
    }


    @Override
    public String toString() {
        return "NotificationFollowViewModel_{following_FollowStatus=" + this.following + ", followListener_OnClickListener=" + this.followListener + ", text_String=" + this.text + ", time_String=" + this.time + ", shiningView_String=" + this.shiningView + ", icon_String=" + this.icon + ", iconType_Int=" + this.iconType + ", contentListener_OnClickListener=" + this.contentListener + ", avatarListener_OnClickListener=" + this.avatarListener + ", status_Int=" + this.status + ", predefinedIcon_Int=" + this.predefinedIcon + "}" + super.toString();
    }
}
