/*
 * Shows a pull-to-refresh tutorial overlay in one of two styles: a looping hand-drag animation
 * (type 1) or an arrow sequence ending in a close button (type 2). showGuide stores the type and
 * hands the guide to GuideManager. canShow reports the show, marks it in AppData, bumps the
 * scheduler count and starts the chosen view. dismiss stores a reason code that hide passes to the
 * active view, and the view reports it through reportDismiss. viewShown is the state the outer
 * class and GuideViewV2's button share. Both views must be attached to a parent before they start,
 * because start adds them to the stored parent. When an animation set ends or is cancelled,
 * GuideManager.onGuideHidden is called and reason 8 (Auto) is reported.
 */
package com.ss.android.application.app.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.event.AppEvents.AlertClick;
import com.ss.android.application.app.event.AppEvents.AlertDismiss;
import com.ss.android.application.app.event.AppEvents.AlertShow;
import com.ss.android.application.article.category.model.CategoryFlag;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshGuide extends BaseGuide {

    /**
     * Values passed to showGuide: 1 starts GuideViewV1, 2 starts GuideViewV2, and any other value
     * starts no animation.
     */
    private static final int GUIDE_TYPE_WAVE = 1;
    private static final int GUIDE_TYPE_BUTTON = 2;

    /**
     * True from canShow until a view's hide returns true; isShown returns it, and hide and dismiss
     * do nothing while it is false.
     */
    private boolean viewShown = false;
    private Context context;
    /**
     * Height of the top category bar. Both views sit this far below their parent's top, and
     * getAnchorRect shifts by it. It stays 0 when the context is null.
     */
    private float offsetY;

    private GuideView viewV1;
    private GuideView viewV2;

    private int guideType;
    /**
     * Code handed to the active view's hide. Only dismiss sets it, so a hide not reached through
     * dismiss reuses the last stored code, which starts at 0 and is reported as Click Tab.
     */
    private int dismissReason;

    public PullToRefreshGuide(Context ctx) {
        super(ctx);
        if (ctx != null) {
            offsetY = ctx.getResources().getDimension(R.dimen.top_category_height);
        }
        // Both views are built eagerly with the constructor's context; only the one matching
        // guideType is started.
        viewV1 = new GuideViewV1(ctx, offsetY);
        viewV2 = new GuideViewV2(ctx, offsetY);
        context = ctx;
    }

    public void showGuide(int guideType) {
        this.guideType = guideType;
        // guideType must be stored before showGuide, because canShow and getAnchorRect switch on it.
        GuideManager.getInstance().showGuide(this);
    }

    @Override
    protected boolean canShow() {
        // The show event, the AppData flag and the scheduler count are recorded on every call
        // before any view starts. The method always returns true, even for an unknown guideType
        // that starts nothing.
        AlertShow event = new AlertShow();
        event.mAlertId = "Refresh Guide";
        EventReporter.reportEvent(event);

        AppData.getInstance().setDidShowPullGuide(true);
        GuideScheduler.getInstance().incrementShowCount();
        switch (guideType) {
            case GUIDE_TYPE_WAVE:
                viewV1.start();
                break;
            case GUIDE_TYPE_BUTTON:
                viewV2.start();
                break;
            default:
                break;
        }
        viewShown = true;
        return true;
    }

    @Override
    protected void hide() {
        // The viewShown guard keeps a second hide from removing the view or reporting a dismissal
        // again.
        if (viewShown) {
            switch (guideType) {
                case GUIDE_TYPE_WAVE:
                    // GuideViewV2 refuses reason 4 and returns false, so viewShown stays true and the
                    // guide counts as still visible.
                    viewShown = !viewV1.hide(dismissReason);
                    break;
                case GUIDE_TYPE_BUTTON:
                    viewShown = !viewV2.hide(dismissReason);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only records the parent and layout params on each view; start adds the view. This must
     * therefore run before showGuide. Children of the parent receive FrameLayout.LayoutParams.
     */
    public void attachTo(ViewGroup parent) {
        viewV1.attachTo(parent);
        viewV2.attachTo(parent);
    }

    /**
     * Returns false and does nothing when the guide is not showing; otherwise the reason is kept
     * for hide, which GuideManager triggers through hideGuide.
     */
    public boolean dismiss(int reason) {
        if (viewShown) {
            dismissReason = reason;
            GuideManager.getInstance().hideGuide(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean isShown() {
        return viewShown;
    }

    private static void reportDismiss(Context context, int reason) {
        AlertDismiss event = new AlertDismiss();
        event.mAlertId = "Refresh Guide";
        boolean isUserDismiss = false;
        // Codes without a case are reported with no dismiss action. Only 2 (the close button)
        // and 3 count as a user dismissal.
        switch (reason) {
            case 0:
                event.mDismissAction = "Click Tab";
                break;
            case 2:
                event.mDismissAction = "Click Button";
                isUserDismiss = true;
                break;
            case 3:
                event.mDismissAction = "Pull To Refresh";
                isUserDismiss = true;
                break;
            case 4:
                event.mDismissAction = "Switch Category";
                break;
            case 5:
                event.mDismissAction = "Go Background";
                break;
            case 8:
                event.mDismissAction = "Auto";
                break;
            default:
                break;
        }

        EventReporter.reportEvent(event);
        // CategoryFlag(true) is posted only for user dismissals (2 or 3) while the category-scroll
        // animation flag is set. When GuideViewV1's set ends without a hide, CategoryFlag(false)
        // is posted instead.
        if (isUserDismiss && DisplaySettings.getInstance().isCategoryScrollAnimationShown()) {
            // 上报event，关闭过category滑动的引导动画
            EventBus.getDefault().post(new CategoryFlag(true));
        }

    }

    @Override
    protected GuidePosition getPosition() {
        return GuidePosition.PullToRefeshGuide;
    }

    @Override
    protected Rect getAnchorRect() {
        // Starts from the active view's own size at the origin and moves it into screen
        // coordinates. An unknown guideType returns null, and a view with no parent returns its
        // size unmoved.
        ViewGroup guideContent = null;
        ViewGroup parent = null;
        Rect guideRect = null;
        switch (guideType) {
            case GUIDE_TYPE_WAVE:
                guideContent = viewV1.getContentView();
                parent = viewV1.getParent();
                guideRect = viewV1.getSize();
                break;
            case GUIDE_TYPE_BUTTON:
                guideContent = viewV2.getContentView();
                parent = viewV2.getParent();
                guideRect = viewV2.getSize();
                break;
            default:
                break;
        }

        if (guideContent != null && parent != null) {

            Rect parentRect = new Rect();
            parent.getGlobalVisibleRect(parentRect);

            // Centred horizontally in the parent's visible rect and placed offsetY below its top.
            // Example: for a parent rect with left 0, top 100 and width 1080, a 210-pixel guide
            // and offsetY 120, the offset is (435, 220), because (1080 - 210) / 2 = 435.
            guideRect.offset(
                    parentRect.left + (parentRect.width() - guideRect.width()) / 2,
                    (int) (parentRect.top + offsetY));

            Logger.debug("GuideTag", "guideRect = " + guideRect + "    guide = " + getClass().getSimpleName());
        }

        return guideRect;
    }

    /**
     * Contract shared by both styles. attachTo must run before start, and start adds the view and
     * animates it. hide(reason) returns whether the view actually went away, and getParent and
     * getSize feed getAnchorRect.
     */
    private interface GuideView {
        void attachTo(ViewGroup parent);

        ViewGroup getContentView();

        void start();

        boolean hide(int reason);

        ViewGroup getParent();

        Rect getSize();
    }

    /**
     * 引导用户下拉刷新的动画
     */
    class GuideViewV1 implements GuideView {

        /**
         * Extra height added while the pull step runs: 110dp on top of the 130dp base, so the root
         * grows to 240dp.
         */
        private int expandHeight;
        private int width;
        private int height;
        private ViewGroup rootView;
        private ImageView handView;
        private ImageView lineView;
        private TextView textView;
        private ViewGroup parentGroup;

        private AnimatorSet animatorSet;
        private Context context;
        /**
         * Set when hide ends a running set, so the end listener that end() fires skips posting
         * CategoryFlag(false).
         */
        private boolean cancelledByHide;

        private float offsetY;

        public GuideViewV1(Context context, float offsetY) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.pull_to_refresh_guide, null);
            this.offsetY = offsetY;

            height = (int) ViewUtils.dpToPx(context, 130);
            width = (int) ViewUtils.dpToPx(context, 70);
            expandHeight = (int) ViewUtils.dpToPx(context, 110);
            lineView = (ImageView) rootView.findViewById(R.id.pull_to_refresh_guide_line);
            handView = (ImageView) rootView.findViewById(R.id.pull_to_refresh_guide_hand);
            textView = (TextView) rootView.findViewById(R.id.pull_to_refresh_guide_text);
        }

        /**
         * Builds repeatTime copies of a four-step cycle played one after another. The hand fades
         * in (300ms delay plus 400ms), the pull grows the root (700ms), everything fades out
         * (400ms) and the height snaps back (10ms), about 1810ms per cycle. Each step is cloned
         * per cycle so every position in the sequence is a separate animator.
         */
        private AnimatorSet buildAnimation(int repeatTime) {

            // 手势逐渐显现
            ValueAnimator showHand = ValueAnimator.ofInt(0, 255);
            showHand.setDuration(400);
            showHand.setStartDelay(300);
            showHand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Restores full opacity on every frame, because the previous cycle's fade-out
                    // left the root at alpha 0.
                    rootView.setAlpha(1);
                    int value = (int) (animation.getAnimatedValue());
                    // ImageView.setImageAlpha exists from API 16; older versions fall back to
                    // setAlpha(int), which takes the same 0-255 range.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        handView.setImageAlpha(value);
                    } else {
                        handView.setAlpha(value);
                    }
                    // Hand scale runs from 1.4 at alpha 0 to 1.0 at alpha 255 (1 + 255 * 0.4 / 255
                    // = 1.4), so the hand shrinks as it appears.
                    handView.setScaleX(1 + (255 - value) * 0.4f / 255);
                    handView.setScaleY(1 + (255 - value) * 0.4f / 255);
                    handView.requestLayout();
                }
            });

            // 下拉
            ValueAnimator pull = ValueAnimator.ofFloat(0, expandHeight);
            pull.setDuration(700);
            pull.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Layout height grows from height to height + expandHeight, and the line image
                    // becomes visible once pulling begins.
                    rootView.getLayoutParams().height = (int) (height + value);
                    rootView.requestLayout();
                    lineView.setVisibility(View.VISIBLE);
                }
            });

            // 整体淡出
            ValueAnimator shrinkHand = ValueAnimator.ofInt(255, 0);
            shrinkHand.setDuration(400);
            shrinkHand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Animated values 255 to 0 map to view alpha 1.0 to 0.0, while the hand grows
                    // back to a scale of 1.4.
                    rootView.setAlpha(value / (float) 255);
                    handView.setScaleX(1 + (255 - value) * 0.4f / 255);
                    handView.setScaleY(1 + (255 - value) * 0.4f / 255);
                }
            });

            // 最后,重置
            ValueAnimator hide = ValueAnimator.ofFloat(expandHeight, 0);
            hide.setDuration(10);
            hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Over 10ms the height returns to the base value and the line is hidden, which
                    // leaves the layout ready for the next cycle.
                    rootView.getLayoutParams().height = (int) (height + value);
                    rootView.requestLayout();
                    lineView.setVisibility(View.INVISIBLE);
                }
            });

            AnimatorSet set = new AnimatorSet();
            List<Animator> animations = new ArrayList<>();
            for (int i = 0; i < repeatTime; i++) {
                animations.add(showHand.clone());
                animations.add(pull.clone());
                animations.add(shrinkHand.clone());
                animations.add(hide.clone());
            }

            set.playSequentially(animations);

            return set;
        }

        @Override
        public void attachTo(ViewGroup parent) {
            parentGroup = parent;
            // Fixed width by base height, centred horizontally; the pull step later enlarges
            // exactly these params.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            rootView.setLayoutParams(lp);
            rootView.setY(offsetY);
        }

        @Override
        public ViewGroup getContentView() {
            return rootView;
        }

        @Override
        public void start() {
            // Removing first lets start run again without adding a view that still has a parent,
            // which addView rejects. It also puts the guide last among the parent's children.
            parentGroup.removeView(rootView);
            parentGroup.addView(rootView);
            // Twice the configured repeat count; for example, a configured value of 2 gives 4
            // cycles, about 7.2 seconds.
            AnimatorSet set = buildAnimation(AppData.getInstance()
                    .getPullGuideAnimationRepeatTimes() * 2);
            this.playAnimation(set);
        }

        @Override
        public boolean hide(int reason) {
            // cancelledByHide must be set before end(), because end() runs the end listener at
            // once. That listener also calls onGuideHidden and reports reason 8 before this reason
            // is reported.
            if (animatorSet != null && animatorSet.isRunning()) {
                cancelledByHide = true;
                animatorSet.end();
            }
            // Removal is posted to the parent's message queue rather than done at once, so the
            // dismiss report below goes out first.
            parentGroup.post(new Runnable() {
                @Override
                public void run() {
                    parentGroup.removeView(rootView);
                }
            });
            reportDismiss(context, reason);
            // Always succeeds whatever the reason, so for type 1 the outer viewShown becomes
            // false.
            return true;
        }

        @Override
        public ViewGroup getParent() {
            return parentGroup;
        }

        @Override
        public Rect getSize() {
            return new Rect(0, 0, width, height);
        }

        /**
         * Any running set is ended first, which fires that set's own end listener. The listener
         * here is added after start(), so only its end and cancel callbacks take effect.
         */
        private void playAnimation(AnimatorSet set) {
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.end();
            }
            animatorSet = set;
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (DisplaySettings.getInstance().isCategoryScrollAnimationShown()
                            && !cancelledByHide) {
                        // 上报event，关闭过category滑动的引导动画
                        EventBus.getDefault().post(new CategoryFlag(false));
                    }

                    // A natural end and a cancellation both tell GuideManager the guide is gone
                    // and report reason 8 (Auto).
                    GuideManager.getInstance().onGuideHidden(PullToRefreshGuide.this);
                    reportDismiss(context, 8);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    GuideManager.getInstance().onGuideHidden(PullToRefreshGuide.this);
                    reportDismiss(context, 8);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    class GuideViewV2 implements GuideView {

        private ViewGroup rootView;
        private View circleInner, circleOuter, handView, arrowView;
        private TextView textView;
        private Button button;

        private AnimatorSet animatorSet;
        private ViewGroup parentGroup;
        private Context context;

        private float offsetY;
        /**
         * Distance of 100dp that the arrow's top margin travels during the showArrow step.
         */
        private float arrowTravel;

        public GuideViewV2(Context context, float offsetY) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.pull_to_refresh_guide_v2, null);
            this.offsetY = offsetY;

            arrowView = rootView.findViewById(R.id.pull_to_refresh_guide_v2_arrow);
            circleOuter = rootView.findViewById(R.id.pull_to_refresh_guide_v2_circle1);
            circleInner = rootView.findViewById(R.id.pull_to_refresh_guide_v2_circle2);
            handView = rootView.findViewById(R.id.pull_to_refresh_guide_v2_hand);
            button = (Button) rootView.findViewById(R.id.pull_to_refresh_guide_v2_btn);
            textView = (TextView) rootView.findViewById(R.id.pull_to_refresh_guide_v2_text);

            arrowTravel = ViewUtils.dpToPx(context, 60 + 40);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 2 is reported as a button click and counts as a user dismissal.
                    // viewShown in the outer guide is cleared when the hide succeeds.
                    viewShown = !GuideViewV2.this.hide(2);
                    AlertClick event = new AlertClick();
                    event.mAlertId = "Refresh Guide";
                    event.mAlertButtonId = "Close";
                    EventReporter.reportEvent(event);
                }
            });
        }

        /**
         * Plays five steps in order: inner circle pulse (400ms repeated once, 800ms), text scaling
         * from 2x to 1x (500ms), hand press to 0.8 (300ms), arrow slide by arrowTravel (500ms) and
         * close button growing from 0 (400ms), about 2.5 seconds in all. Each update reapplies the
         * visibility and circle state its step needs, so every step starts from a known look.
         */
        private AnimatorSet buildAnimation() {
            ValueAnimator showGuide = ValueAnimator.ofFloat(0.1f, 1);
            showGuide.setDuration(400);
            showGuide.setRepeatCount(1);
            showGuide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rootView.setAlpha(1);
                    arrowView.setVisibility(View.INVISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.INVISIBLE);

                    circleOuter.setVisibility(View.VISIBLE);
                    circleInner.setVisibility(View.VISIBLE);
                    handView.setVisibility(View.VISIBLE);
                    handView.setScaleX(1);
                    handView.setScaleY(1);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowView
                            .getLayoutParams();
                    // Resetting the arrow margin to 0 makes a replay start with the arrow at the
                    // top.
                    lp.topMargin = 0;
                    arrowView.setLayoutParams(lp);
                    float value = (float) animation.getAnimatedValue();
                    circleInner.setScaleX(value);
                    circleInner.setScaleY(value);
                    // Inner circle alpha falls with the square of its scale: at 0.1 it is 1 - 0.8
                    // * 0.01 = 0.992, and at 1 it is 0.2.
                    circleInner.setAlpha(1 - 0.8f * value * value);
                }
            });

            ValueAnimator showDescription = ValueAnimator.ofFloat(2, 1);
            showDescription.setDuration(500);
            showDescription.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circleInner.setAlpha(1f);
                    circleInner.setScaleX(0.1f);
                    circleInner.setScaleY(0.1f);
                    arrowView.setVisibility(View.INVISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    float value = (float) animation.getAnimatedValue();
                    textView.setVisibility(View.VISIBLE);
                    textView.setScaleX(value);
                    textView.setScaleY(value);
                }
            });

            ValueAnimator pressHand = ValueAnimator.ofFloat(1, 0.8f);
            pressHand.setDuration(300);
            pressHand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float) animation.getAnimatedValue();
                    handView.setScaleX(scale);
                    handView.setScaleY(scale);
                }
            });

            ValueAnimator showArrow = ValueAnimator.ofFloat(0, arrowTravel);
            showArrow.setDuration(500);
            showArrow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circleInner.setAlpha(1f);
                    circleInner.setScaleX(0.1f);
                    circleInner.setScaleY(0.1f);
                    button.setVisibility(View.INVISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    float value = (float) animation.getAnimatedValue();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowView
                            .getLayoutParams();
                    // The arrow moves by its LinearLayout top margin, so its parent in the layout
                    // must be a LinearLayout.
                    lp.topMargin = (int) value;
                    arrowView.setLayoutParams(lp);
                }
            });

            ValueAnimator showButton = ValueAnimator.ofFloat(0, 1);
            showButton.setDuration(400);
            showButton.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circleInner.setAlpha(1f);
                    circleInner.setScaleX(0.1f);
                    circleInner.setScaleY(0.1f);
                    button.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    float value = (float) animation.getAnimatedValue();
                    button.setScaleX(value);
                    button.setScaleY(value);
                }
            });

            ValueAnimator hide = ValueAnimator.ofFloat(1, 0);
            hide.setDuration(200);
            hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    rootView.setAlpha(value);
                }
            });

            AnimatorSet set = new AnimatorSet();

            List<Animator> animations = new ArrayList<>();
            animations.add(showGuide.clone());
            animations.add(showDescription.clone());
            animations.add(pressHand.clone());
            animations.add(showArrow.clone());
            animations.add(showButton.clone());

            set.playSequentially(animations);

            return set;
        }

        @Override
        public void attachTo(ViewGroup parent) {
            parentGroup = parent;
            // Wrap-content size, unlike GuideViewV1's fixed size; getSize measures the view when
            // it has no size yet.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            rootView.setLayoutParams(lp);
            rootView.setY(offsetY);
        }

        @Override
        public ViewGroup getContentView() {
            return rootView;
        }

        @Override
        public void start() {
            parentGroup.removeView(rootView);
            parentGroup.addView(rootView);

            AnimatorSet set = buildAnimation();
            playAnimation(set);
        }

        @Override
        public boolean hide(int reason) {
            // For reason 4 (Switch Category), nothing is ended, removed or reported.
            if (reason == 4) {
                return false;
            }

            // Ending a running set fires the end listener, so onGuideHidden and reason 8 are
            // reported before this reason.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.end();
            }

            // Unlike GuideViewV1, the view is removed at once rather than posted.
            parentGroup.removeView(rootView);

            reportDismiss(context, reason);
            Logger.debug("GuideTag", "Hide successfully: " + reason);
            return true;
        }

        @Override
        public ViewGroup getParent() {
            return parentGroup;
        }

        @Override
        public Rect getSize() {
            if (rootView == null) {
                return null;
            }
            // An unmeasured view reports 0x0, so it is measured unconstrained to get its own size.
            if (rootView.getMeasuredHeight() <= 0 || rootView.getMeasuredWidth() <= 0) {
                rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }
            return new Rect(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        }

        private void playAnimation(AnimatorSet set) {
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.end();
            }

            animatorSet = set;
            // The listener is added before start(), the reverse of GuideViewV1's order.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A natural end after the full sequence and a cancellation both report reason
                    // 8; the view stays in the parent until hide removes it.
                    GuideManager.getInstance().onGuideHidden(PullToRefreshGuide.this);
                    reportDismiss(context, 8);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    GuideManager.getInstance().onGuideHidden(PullToRefreshGuide.this);
                    reportDismiss(context, 8);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }
}
