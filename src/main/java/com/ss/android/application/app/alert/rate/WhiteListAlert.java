/*
 * Shows a bottom-of-screen prompt on RatePromptController for the package returned by
 * PermissionUtils.getTargetPackageName, animating a switch being flipped next to the app's name.
 * show stops early when that name is empty and otherwise passes it to showPrompt. The overrides
 * supply the window layout, the WhiteListView content, no event reporting, no auto-dismissal and a
 * 10000 ms dismiss delay. WhiteListView implements PromptView's fade and gesture animation hooks.
 */
package com.ss.android.application.app.alert.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.framework.permission.PermissionUtils;
import com.ss.android.uilib.util.ViewUtils;

/**
 * Show a prompt to add a package to white list.
 */

public class WhiteListAlert extends RatePromptController {
    private static final String TAG = "c";

    @Override
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = android.R.string.fingerprint_icon_content_description;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    @Override
    public void show(Context context) {
        // Without a target package there is nothing to prompt for, so no view is shown.
        String targetPackage = PermissionUtils.getTargetPackageName();
        if (TextUtils.isEmpty(targetPackage)) {
            Logger.debug(TAG, "showPrompt, targetPackageName is null, return");
            return;
        }

        showPrompt(context, targetPackage);
    }

    @Override
    protected PromptView createPromptView(Context context) {
        return new WhiteListView(context);
    }

    @Override
    protected boolean shouldReport() {
        return false;
    }

    @Override
    protected int getDismissDelay () {
        return 10000;
    }

    @Override
    protected boolean shouldAutoDismiss() {
        return false;
    }

    /**
     * Prompt content: a switch, its background, a hand image and the app-name label, with fade and
     * slide animations.
     */
    static class WhiteListView extends PromptView {
        private Context context;
        private View rootView;
        private ImageView switchButton;
        private ImageView switchBackground;
        private ImageView handView;
        private TextView appNameText;

        public WhiteListView(@NonNull Context context) {
            super(context);
            this.context = context;
            initViews(context);
        }

        private void initViews(Context context) {
            // With attachToRoot true the layout is added to this view and inflate returns this
            // view, so rootView is the prompt itself.
            rootView = LayoutInflater.from(context).inflate(R.layout.white_list_prompt, this, true);
            switchButton = (ImageView) rootView.findViewById(R.id.switch_btn);
            switchBackground = (ImageView) rootView.findViewById(R.id.switch_btn_bg);
            handView = (ImageView) rootView.findViewById(R.id.hand);
            appNameText = (TextView) rootView.findViewById(R.id.app_name_text);
            appNameText.setText("BuzzVideo");
        }

        @Override
        void fadeIn(Runnable onEnd) {
            Logger.debug(TAG, "dimIn");
            // Alpha is set to 0 before the view becomes visible so it never flashes at full
            // opacity; onEnd runs once the 300 ms fade finishes.
            setAlpha(0.0f);
            setVisibility(VISIBLE);
            animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }
            }).start();
        }

        @Override
        void fadeOut(Runnable onEnd) {
            Logger.debug(TAG, "dimOut");
            // Starts from full opacity and, after 300 ms, leaves the view INVISIBLE before calling
            // onEnd.
            setAlpha(1.0f);
            setVisibility(VISIBLE);
            animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(INVISIBLE);
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }
            }).start();
        }

        @Override
        void startAnimation() {
            Logger.debug(TAG, "starGestureAnim");
            // The same 18 dp distance, in pixels, moves both the switch knob and the hand, so the
            // hand stays on the knob.
            int toX = (int) ViewUtils.dpToPx(context, 18);

            ObjectAnimator switchMove = ObjectAnimator.ofFloat(switchButton,
                    "TranslationX",
                    0,
                    toX);

            ObjectAnimator handMove = ObjectAnimator.ofFloat(handView,
                    "TranslationX",
                    0,
                    toX);

            AnimatorSet gestureAnim = new AnimatorSet();
            gestureAnim.playTogether(switchMove, handMove);
            gestureAnim.setDuration(300).setInterpolator(new AccelerateInterpolator());
            // Waits 1000 ms, then slides both over 300 ms with acceleration. When done, the
            // drawables switch to their checked images and the translations stay in place, so the
            // switch appears turned on.
            gestureAnim.setStartDelay(1000);
            gestureAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    switchButton.setImageResource(R.drawable.white_list_switch_checked);
                    switchBackground.setImageResource(R.drawable.white_list_switch_bg_checked);
                }
            });
            gestureAnim.start();
        }

        @Override
        void setOnLayoutChangeListener(LayoutChangeListener layoutChangeListener) {
        }
    }
}
