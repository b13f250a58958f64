/*
 * Base row view for notifications. Each constructor inflates the subclass's layout into this
 * RelativeLayout, binds the annotated children with ButterKnife, then lets the subclass set them
 * up through initViews. Public setters map model values onto those children: HTML text, time, a
 * shining view, a URL or predefined icon, a type badge, a status background and click listeners.
 * The URL icon and the predefined icon share one slot: showing one makes the other INVISIBLE.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;

public class NotificationView extends RelativeLayout {
    EventParams logger;
    @BindView(R.id.notification_icon_badge)
    SSImageView iconBadge;
    @BindView(R.id.notification_type)
    SSImageView iconType;
    @BindView(R.id.notification_predefined_icon)
    IconFontImageView predefinedIcon;
    @BindView(R.id.shining_view)
    ShiningView mShiningView;
    @BindView(R.id.notification_text)
    TextView text;
    @BindView(R.id.notification_time)
    TextView time;
    @BindView(R.id.notification_icon)
    SSImageView icon;
    private Drawable placeholderDrawable;
    private int iconPadding;

    /**
     * All three constructors create the logger and run init, so each one needs a subclass that
     * overrides getLayout and initViews.
     */
    public NotificationView(Context context) {
        super(context);
        logger = new EventParams(getClass());
        init(context);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logger = new EventParams(getClass());
        init(context);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logger = new EventParams(getClass());
        init(context);
    }

    /**
     * Order matters: ButterKnife can find the children only after inflation, and initViews runs
     * after binding so the fields are set. All of this runs inside the superclass constructor,
     * before a subclass's own field initializers run.
     */
    private void init(Context context) {
        inflate(getContext(), getLayout(), this);
        ButterKnife.bind(this);

        initViews();

        // 4dp converted to pixels, used for the type badge margins.
        iconPadding = (int) ViewUtils.dpToPx(context, 4);
        placeholderDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.vector_pic_face, null);
    }

    /**
     * Subclasses must return their layout resource. This base version throws, which makes
     * construction fail.
     */
    protected int getLayout() {
        throw new RuntimeException("Not implemented");
    }

    public void setText(String text) {
        // Parsed as HTML, so tags in the string render as styling and entities are decoded.
        this.text.setText(Html.fromHtml(text));
    }

    public void setTime(String time) {
        this.time.setText(time);
    }

    public void setShiningView(String shiningView) {
        // Made visible whatever the string is, then the string is handed to
        // ShiningViewUtils.bindAuthJson.
        mShiningView.setVisibility(VISIBLE);
        ShiningViewUtils.bindAuthJson(mShiningView, shiningView);
    }

    public void setIcon(String iconUrl) {
        // Shows the URL image and hides the predefined icon. INVISIBLE keeps its layout space. The
        // face vector is passed to the loader as the placeholder.
        icon.setVisibility(VISIBLE);
        predefinedIcon.setVisibility(INVISIBLE);
        GlideImageLoader2.loadImage(getContext(), iconUrl, icon, placeholderDrawable);
    }

    public void setIconType(int iconType) {
        // -1 means no type badge
        if (iconType != -1) {
            this.iconType.setBackgroundResource(iconType);
            ViewUtils.setMargins(this.iconType, 0, iconPadding, iconPadding, 0);
        } else {
            this.iconType.setBackgroundResource(0);
        }
    }

    public void setContentListener(OnClickListener l) {
        // Listens on the whole row.
        setOnClickListener(l);
    }

    public void setAvatarListener(OnClickListener l) {
        // Listens only on the URL image, not on the predefined icon.
        icon.setOnClickListener(l);
    }

    public void setStatus(int status) {
        // 0 and 1 both give the C5_test background and 2 gives C0_test. Any other value leaves the
        // current background unchanged.
        switch (status) {
            case 0:
            case 1:
                setNotificationBadge(true);
                break;
            case 2:
                setNotificationBadge(false);
                break;
            default:
        }
    }

    private void setNotificationBadge(boolean isUnread) {
        if (isUnread) {
            setBackgroundResource(R.color.C5_test);
        } else {
            setBackgroundResource(R.color.C0_test);
        }
    }

    public void setPredefinedIcon(int icon) {
        // 0 shows a drawable resource on a transparent background, and 1 to 3 show font icons with
        // their own backgrounds. Every other value, negatives included, falls back to the
        // notification font icon.
        switch (icon) {
            case 0:
                showResourceIcon(R.drawable.ic_topbuzz_feedback, R.color.transparent);
                break;
            case 1:
                showFontIcon(R.style.FontIcon_NotificationPredefined_Warning,
                        R.drawable.bg_notification_icon_warning);
                break;
            case 2:
                showFontIcon(R.style.FontIcon_NotificationPredefined_ViewNumber,
                        R.drawable.bg_notification_icon_view_number);
                break;
            case 3:
                showFontIcon(R.style.FontIcon_NotificationPredefined_Dollar,
                        R.drawable.bg_notification_icon_dollar);
                break;
            default:
                showFontIcon(R.style.FontIcon_NotificationPredefined_Notification,
                        R.drawable.bg_notification_icon_notification);
        }
    }

    private void showFontIcon(int textStyle, int backgroundRes) {
        // Hides the URL image and builds the icon from a text style through IconDrawableBuilder.
        icon.setVisibility(INVISIBLE);
        predefinedIcon.setVisibility(VISIBLE);
        predefinedIcon.setImageDrawable(IconDrawableBuilder.create(getContext(), textStyle));
        predefinedIcon.setBackgroundResource(backgroundRes);
    }

    private void showResourceIcon(int icon, int backgroundRes) {
        // Same slot switch as showFontIcon, but with a plain drawable resource.
        this.icon.setVisibility(INVISIBLE);
        predefinedIcon.setVisibility(VISIBLE);
        predefinedIcon.setImageResource(icon);
        predefinedIcon.setBackgroundResource(backgroundRes);
    }

    /**
     * Hook run once during init, after binding. Subclasses must override it because this version
     * throws.
     */
    void initViews() {
        throw new RuntimeException("Not implemented");
    }
}
