/*
 * Hosts one quiz question card: title, option list, countdown bar, tip bubble and answer summary.
 * The card is driven either by the live game through the controller singleton or by a scripted
 * two-question guide. setLiveRootView must be called first, because it picks the adapter from the
 * callback's type. That adapter type then gates the entry points: startQuestion needs an
 * OptionAdapter, while showQuestion and refreshOptions need a GuideOptionAdapter. Each path shows
 * the title, starts the title line animation, hands the question to the adapter and scales the
 * card in. startCountdown registers a timer listener on the shared handler manager, whose ticks
 * drive the bar and tip and whose finish reports to the callback.
 */
package com.alvabex.feature.fantasy.feature.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.FantasyHandlerManager;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.AnswerItem;
import com.alvabex.feature.fantasy.model.GameState;
import com.alvabex.feature.fantasy.model.QuestionBatch;
import com.alvabex.feature.fantasy.stats.FantasyStatsManager;
import com.alvabex.feature.fantasy.base.FantasyResultCallback;
import com.alvabex.feature.fantasy.base.locale.LocaleProvider;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.feature.GuideLiveRootView;
import com.alvabex.feature.fantasy.widget.HorizontalCountDownProgressBar;
import com.alvabex.feature.fantasy.widget.LineFadeInTextLayout;
import com.alvabex.feature.fantasy.widget.MeasureLinearLayoutManager;
import com.alvabex.feature.fantasy.widget.utils.TensionInterpolator;

import java.util.ArrayList;
import java.util.List;

public class QuestionView extends RelativeLayout {

    private Context context;

    /**
     * Set by setLiveRootView. updateCountdown, the animateOut end listener, the timer's onFinish
     * and showAnswerSummary use it without a null check, so it must be set before any of them run.
     */
    private FantasyResultCallback liveRootView;
    /**
     * Passed to animateIn by the guide paths showQuestion and refreshOptions. If it is null, the
     * card animates in with no listener.
     */
    private Animator.AnimatorListener animatorListener;
    private HorizontalCountDownProgressBar countdownProgress;
    private LineFadeInTextLayout titleFadeInLayout;
    private TextView titleView;
    private View card;
    private TipView tipView;
    private RecyclerView optionList;
    private RecyclerView.Adapter adapter;
    private AnswerSummaryView answerSummary;

    private int screenHeight = 0;
    /**
     * True from the start of animateIn until the start of animateOut. It makes repeated animateIn
     * calls, and repeated animateOut calls, no-ops.
     */
    private boolean shown = false;

    public QuestionView(Context context) {
        super(context);
        init(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // 初始化宽度
        screenHeight = UIUtils.getScreenHeight(context);

        // Inflates the card layout into this view; the lookups below depend on its ids.
        LayoutInflater.from(context).inflate(R.layout.fantasy_view_question, this);

        countdownProgress = (HorizontalCountDownProgressBar) findViewById(R.id.countdown_progress);
        card = findViewById(R.id.card);
        titleView = (TextView) findViewById(R.id.title);

        tipView = (TipView) findViewById(R.id.time_up);

        // 题目滚入动画的外层FrameLayout
        titleFadeInLayout = (LineFadeInTextLayout) findViewById(R.id.title_fade_in_layout);
        // 背景色, 最大半径(100%圆角)
        titleFadeInLayout.setupLines(ContextCompat.getColor(this.context, R.color.fantasy_card_bg), (int)UIUtils.dip2Px(this.context, 36));

        optionList = (RecyclerView) findViewById(R.id.option_list);

        optionList.setLayoutManager(new MeasureLinearLayoutManager(this.context));

        answerSummary = (AnswerSummaryView) findViewById(R.id.answer_summary);
    }

    public void onEnter(){
    }

    public void onPause(){
    }

    public void onExit(){
    }

    /**
     * Each call builds a fresh adapter, so any state in a previous adapter is dropped. The
     * adapter's class is what later decides which entry points do anything.
     */
    public void setLiveRootView(FantasyResultCallback liveRootView) {
        this.liveRootView = liveRootView;
        if(liveRootView instanceof GuideLiveRootView){
            adapter =new GuideOptionAdapter(context);
            // 直播间逻辑绑定到QuestionView
            ((GuideOptionAdapter)this.adapter).setLiveRootView(this.liveRootView);
        }else{
            adapter =new OptionAdapter(context);
            // 直播间逻辑绑定到QuestionView
            ((OptionAdapter)this.adapter).setLiveRootView(this.liveRootView);
        }
        optionList.setAdapter(adapter);
    }

    public void reset() {
        // Stops any card scale or fade animation still running before the adapter state is
        // cleared.
        animate().cancel();
        // 重置OptionAdapter状态
        if(adapter instanceof GuideOptionAdapter) {
            ((GuideOptionAdapter) adapter).reset();
        }else if(adapter instanceof OptionAdapter) {
            ((OptionAdapter) adapter).reset();
        }
        // Detaches the countdown listener, so ticks from a previous countdown no longer touch this
        // view.
        FantasyHandlerManager.getInstance().setTimerListener(null);
        // 重置倒计时UI
        countdownProgress.setSecondaryProgress(0);
        countdownProgress.setProgress(0);
        // 显示评论列表和登录入口
        if(liveRootView != null) {
            liveRootView.setCommentSectionVisibility(VISIBLE);
            liveRootView.setLoginViewVisibility(VISIBLE);
        }
        // 隐藏游戏中存活人数和复活卡信息
        answerSummary.setVisibility(View.GONE);
        // 隐藏 TipView
        tipView.hide();

    }


    /**
     * At 8 seconds left or fewer, shows the counting tip and notifies the callback on each tick;
     * above that, the tip is hidden. It is reached from both onTickMillis and onTickSeconds, so
     * the tip updates on every tick either one delivers.
     */
    private void updateCountdown(final int second) {

        if(second <= 8){
            liveRootView.onCountdownTick();
            UIUtils.setViewVisibility(tipView, VISIBLE);
            // The +1 makes the shown count end at 1 rather than 0. For example, 8999 ms truncates
            // to 8 and shows "9", and 400 ms truncates to 0 and shows "1".
            tipView.setCountingText(String.valueOf(second + 1));
            tipView.showState(TipView.STATE_COUNTING);

            // Vibrates for 200 ms on every tick where second is 2, 1 or 0, which the tip shows as
            // 3, 2 and 1.
            if (second <= 2) {
                // 倒计时最后几秒震动
                FantasyHandlerManager.getInstance().vibrate(context, 200);
            }

        }else{
            UIUtils.setViewVisibility(tipView, GONE);
        }

    }

    /** The guide's listener, told when its question card has come in. */
    public void setAnimatorListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
    }

    /**
     * If the card is already shown, the listener's onAnimationEnd is called at once with a null
     * animation, so listeners must accept null. Otherwise the card grows from half size, 160dp
     * lower and transparent, over 700 ms.
     */
    public void animateIn(Animator.AnimatorListener listener) {

        if(shown){
            if(listener != null){
                listener.onAnimationEnd(null);
            }
            return;
        }

        // Set before the animation starts, so a second call made mid-animation takes the early
        // branch.
        shown = true;
        setVisibility(VISIBLE);
        // 设置缩放/位移/透明度/动画时间/插值器
        setScaleX(0.5f);
        setScaleY(0.5f);
        setTranslationY(UIUtils.dip2Px(context, 160));
        setAlpha(0f);
        // setListener replaces whatever listener the view's animator held, including the one
        // animateOut installed. Passing null clears it.
        animate().scaleY(1.0f).scaleX(1.0f).translationY(0).alpha(1.0f).setDuration(700).setInterpolator(new TensionInterpolator(1.8f)).setListener(listener).start();
    }

    public void animateOut() {

        // Guarded by shown, so onQuestionHidden fires at most once for each time the card was
        // shown.
        if(shown){
            shown = false;
            animate().scaleY(0.5f).scaleX(0.5f).alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The card is removed from layout only when the shrink finishes. Cancelling
                    // the animation in reset stops it before this point.
                    setVisibility(GONE);
                    liveRootView.onQuestionHidden();
                };
            }).setInterpolator(new TensionInterpolator(2f)).start();
        }

    }


    public void startQuestion() {

        // Entry point for the live game. It is a no-op unless setLiveRootView installed an
        // OptionAdapter.
        if(!(adapter instanceof OptionAdapter)){
            // 引导版不走这里,返回
            return;
        }

        GameState question = FantasyController.getInstance().getGameState();

        if (question == null) {
            return;
        }

        // Marks the question active and records whether the player was alive (1) or not (2) before
        // the options and countdown start.
        FantasyController.getInstance().setQuestionActive(true);
        FantasyStatsManager.getInstance().getQuestionEvent().playerState = FantasyController.getInstance().isAlive() ? 1 : 2;

        // 显示question
        long index = question.questionIndex;
        String title = question.questionTitle;
        showTitle(index, title);

        // 标题滚入动画
        titleView.post(new Runnable() {
            @Override
            public void run() {
                // Deferred with post, so the line animation runs after the current pass, once the
                // new title text has been set on the view.
                titleFadeInLayout.startAnimation();
            }
        });

        // The start time is taken just before the adapter and countdown start.
        FantasyStatsManager.getInstance().getQuestionEvent().startTime = System.currentTimeMillis();

        ((OptionAdapter)adapter).startQuestion();
        // 开始倒计时
        startCountdown();

    }

    public void showQuestion(int index) {
        // Guide entry point. Index 0 builds the first scripted question and any other index builds
        // the second. Only index 1 starts the countdown and sets a 10 s result timeout.
        if(!(adapter instanceof GuideOptionAdapter)){
            // 直播间不走这里,返回
            return;
        }
        GameState question = buildQuestion(index);
        if (question == null) {
            return;
        }
        // 显示question
        showTitle(question.questionIndex, question.questionTitle);

        // 标题滚入动画
        titleView.post(new Runnable() {
            @Override
            public void run() {
                titleFadeInLayout.startAnimation();
            }
        });

        ((GuideOptionAdapter)adapter).showQuestion(question);
        animateIn(animatorListener);

        if(index == 1) {
            // 开始倒计时
            startCountdown();
            // 设置超时时间为10s
            FantasyHandlerManager.getInstance().setResultTimeout(10000);
        }

    }

    /**
     * Builds one of two fixed three-option questions: index 0 gives question 1 with the third
     * option correct, and any other index gives question 2 with the middle option correct. It
     * never returns null.
     */
    GameState buildQuestion(int index) {
        GameState question = new GameState();
        List<AnswerItem> answerList = new ArrayList<>();
        if(index == 0) {
            AnswerItem item0 = new AnswerItem();
            item0.correct = false;
            // Integer plus String concatenates, so the option text is the digit followed by the
            // resource text.
            item0.text = 2 + context.getString(R.string.one);
            // These ids differ from the ones buildOptionBatch uses for the same question. The
            // other branch uses 10000/20000/30000 in both methods.
            item0.id = 100000L;
            answerList.add(item0);

            AnswerItem item1 = new AnswerItem();
            item1.correct = false;
            item1.text = 3 + context.getString(R.string.one);
            item1.id = 200000L;
            answerList.add(item1);

            AnswerItem item2 = new AnswerItem();
            item2.correct = true;
            item2.text = 4 + context.getString(R.string.one);
            item2.id = 300000L;
            answerList.add(item2);

            question.questionIndex = 1;
            question.questionTitle = context.getString(R.string.how_much_season);
            question.options = answerList;
        }else{
            AnswerItem item0 = new AnswerItem();
            item0.correct = false;
            item0.text = "55";
            item0.id = 10000L;
            answerList.add(item0);

            AnswerItem item1 = new AnswerItem();
            item1.correct = true;
            item1.text = "56";
            item1.id = 20000L;
            answerList.add(item1);

            AnswerItem item2 = new AnswerItem();
            item2.correct = false;
            item2.text = "57";
            item2.id = 30000L;
            answerList.add(item2);

            question.questionIndex = 2;
            question.questionTitle = context.getString(R.string.how_much_nation);
            question.options = answerList;

        }
        return question;
    }

    /**
     * Skips the update when index is 0 or below or the title is null, leaving the previous text.
     * Otherwise it turns CR, LF and tab into spaces and trims. For example, index 3 with
     * "Which\nriver? " shows "3. Which river?".
     */
    private void showTitle(long index, String title){
        // 显示question
        if (index > 0 && title != null) {
            // 有可能会换行
            title = title.replaceAll("[\r\n\t]", " ");
            titleView.setText(String.format(LocaleProvider.getLocale(), "%d. %s", index, title.trim()));
        }
    }

    private void startCountdown(){

        // Outside the guide, with an answer state other than 0, the card is animated in here and
        // the countdown appears only as secondary progress. Otherwise the tip countdown is driven
        // and the card is not animated in.
        final boolean display = (!(adapter instanceof GuideOptionAdapter)) && FantasyController.getInstance().getAnswerState() != 0;

        if(display){
            // 直播间, 显示答题中UI
            animateIn(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (liveRootView != null) {
                        liveRootView.onQuestionShown(false);
                    }
                }
            });
        }

        final boolean captured = display;
        // 配置handler与UI联动
        FantasyHandlerManager.getInstance().setTimerListener(new FantasyHandlerManager.TimerListener() {

            @Override
            public void onTickMillis(long leftMillis) {
                // In display mode, tick callbacks do nothing, so no counting tip, callback tick or
                // vibration happens.
                if(captured){
                    return;
                }
                int leftSec = (int) (leftMillis / 1000L);

                updateCountdown(leftSec);
            }

            @Override
            public void onProgress(float leftTime) {

                if(captured){
                    countdownProgress.setProgress(0);
                    // leftTime is divided by 100, so 75 becomes 0.75. Display mode draws it on the
                    // secondary track and the other mode on the primary one, zeroing the unused
                    // track each time.
                    countdownProgress.setSecondaryProgress(leftTime/100F);
                }else {
                    countdownProgress.setProgress(leftTime/100F);
                    countdownProgress.setSecondaryProgress(0);
                }
            }

            @Override
            public void onTickSeconds(int leftSec) {
                if(captured){
                    return ;
                }
                updateCountdown(leftSec);
            }

            @Override
            public void onFinish() {
                // 倒计时结束
                liveRootView.onCountdownFinished();
            }
        });
    }


    /**
     * Rebuilds the card for a question already in progress. It needs both a game state and a batch
     * from the controller, and otherwise does nothing. The title is shown, the line animation
     * jumps to its end, the question is marked inactive and a live adapter restores its result.
     * The comment section and login entry are then swapped for the answer summary.
     */
    public void restoreState() {

        GameState question = FantasyController.getInstance().getGameState();
        QuestionBatch batch = FantasyController.getInstance().getQuestionBatch();

        if (batch == null || question == null) {
            return;
        }

        // 显示question
        long index = question.questionIndex;
        String title = question.questionTitle;
        showTitle(index, title);

        // 标题跳转到结束状态
        titleFadeInLayout.reset();
        FantasyController.getInstance().setQuestionActive(false);
        // 重置本地问答UI状态
        if(adapter instanceof OptionAdapter) {
            ((OptionAdapter) adapter).restoreResult();
        }
        showAnswerSummary();
    }

    private void showAnswerSummary() {
        // 隐藏用户信息和评论列表
        liveRootView.setCommentSectionVisibility(View.GONE);
        liveRootView.setLoginViewVisibility(View.GONE);
        // 显示存活人数和复活卡数目信息
        answerSummary.show();
    }


    public void refreshOptions(int index) {

        // Guide only. It redraws the title from buildQuestion, lets the adapter show the scripted
        // result counts, then animates the card in. If the card is already shown, this just calls
        // the listener.
        if(!(adapter instanceof GuideOptionAdapter)){
            // 直播间不走这里,返回
            return;
        }
        // 显示question
        GameState question = buildQuestion(index);
        showTitle(question.questionIndex, question.questionTitle);
        // 显示选项
        ((GuideOptionAdapter)adapter).showResult(buildOptionBatch(index));
        animateIn(animatorListener);

    }

    public boolean isOptionsReady() {
        // True only when a guide adapter reports that its result is shown. It is always false for
        // the live adapter.
        return adapter instanceof GuideOptionAdapter && ((GuideOptionAdapter)adapter).isResultShown();
    }

    /**
     * Scripted results for the guide. In each branch the ratios add up to 1.0: 0.22 + 0.12 + 0.66,
     * and 0.1 + 0.78 + 0.12. The batch's resurgence count is left at its default.
     */
    QuestionBatch buildOptionBatch(int index){

        QuestionBatch question = new QuestionBatch();
        List<AnswerItem> answerList = new ArrayList<>();

        if(index == 0){
            AnswerItem item0 = new AnswerItem();
            item0.correct = false;
            item0.text = 2 + context.getString(R.string.one);
            item0.count = 1043;
            item0.ratio = 0.22f;
            item0.id = 2000000L;
            answerList.add(item0);

            AnswerItem item1 = new AnswerItem();
            item1.correct = false;
            item1.text = 3 + context.getString(R.string.one);
            item1.count = 530;
            item1.ratio = 0.12f;
            item1.id = 2200000L;
            answerList.add(item1);

            AnswerItem item2 = new AnswerItem();
            item2.correct = true;
            item2.text = 4 + context.getString(R.string.one);
            item2.count = 10430;
            item2.ratio = 0.66f;
            item2.id = 2400000L;
            answerList.add(item2);
        }else{

            AnswerItem item0 = new AnswerItem();
            item0.correct = false;
            item0.text = "55";
            item0.count = 1231;
            item0.ratio = 0.1f;
            item0.id = 10000L;
            answerList.add(item0);

            AnswerItem item1 = new AnswerItem();
            item1.correct = true;
            item1.text = "56";
            item1.count = 8880;
            item1.ratio = 0.78f;
            item1.id = 20000L;
            answerList.add(item1);

            AnswerItem item2 = new AnswerItem();
            item2.correct = false;
            item2.text = "57";
            item2.count = 1280;
            item2.ratio = 0.12f;
            item2.id = 30000L;
            answerList.add(item2);
        }

        question.options = answerList;
        return question;

    }

    public void showTip(int state, boolean forceAnswerState) {
        // forceAnswerState lets the time-up tip show regardless of the controller's answer state.
        tipView.applyState(state, forceAnswerState);
    }

    public void hideTip() {
        // Shrinks the tip to zero scale and alpha but leaves it VISIBLE. Only reset, through hide,
        // sets it to GONE.
        tipView.animateOut();
    }
}
