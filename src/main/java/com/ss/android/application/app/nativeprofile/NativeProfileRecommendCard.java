/*
 * Runs the recommendation card shown under a profile header's follow button, and answers
 * recommendation requests coming from a web bridge. After bindHeaderView takes the views from the
 * header, updateState stores a follow result. When the card should show and the user is followed,
 * loadRecommend fetches a model off the main thread, showRecommend inflates and binds the card,
 * and animateShowRecommend slides the buttons up while the card grows. The stored follow state
 * stays pending until flushFollowState passes it to the follow button and clears it, which the
 * show and hide paths do when their animation starts or when they bail out. The static bridge
 * methods send a network request and return either the JSON reply or a "fail" map through the
 * bridge callback, tagged with the user id as "key".
 */
package com.ss.android.application.app.nativeprofile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.nativeprofile.feed.NoOpFeedListener;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.app.nativeprofile.view.NativeProfileHeaderView;
import com.ss.android.application.app.schema.JsBridgeHandler;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.feed.card.MultiItemView;
import com.ss.android.application.social.FollowState;
import com.ss.android.framework.hybird.WebBridge;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.NamedEvent;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.nativeprofile.RecommendFollowModel;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.util.AnimatorUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.GsonHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class NativeProfileRecommendCard extends ThrottledClickListener {
  /**
   * Cubic-bezier easing used only by the show and hide animations; expand and collapse keep the
   * default interpolator.
   */
  private static final Interpolator INTERPOLATOR =
      PathInterpolatorCompat.create(0.39f, 0.575f, 0.565f, 1.0f);
  public static final String TAG = "com.ss.android.application.app.nativeprofile.k";

  /**
   * Height in dp that the card grows to or shrinks from; it is converted with dpToPx each time an
   * animator is built.
   */
  private final int cardHeight = 266;
  /**
   * Distance in dp that the report button and follow group move up while the card is shown, and
   * back down to 0 when it hides.
   */
  private final int slideDistance = 42;

  private Context context;

  private NativeProfileHeaderView headerView;
  private ViewGroup followBtnGroup;
  private FollowButton followButton;
  private FrameLayout reportBtn;
  /**
   * Stays null until showRecommend first inflates the stub, so a null check here means the card
   * has never been shown.
   */
  private View recommendWrapper;        // recommend layout

  private View followArrowLayout;
  private View followArrowView;         // 箭头
  private ViewStub recommendWrapperStub;
  private RecyclerView recyclerView;
  private MultiItemView recommendAdapter;

  /*private follow status*/
  private boolean shouldShowCard = false;
  /**
   * These values wait to be handed over by flushFollowState; a followUserId of -1 means nothing is
   * pending, and resetFollowState leaves isFollowed untouched.
   */
  private boolean isFollowPending = false;
  private boolean isFollowed = false;
  private long followUserId = -1;
  private NoOpFeedListener eventTracker;

  /**
   * The 0L throttle goes to the click listener base, and the tracker built here is later passed to
   * the card adapter.
   */
  NativeProfileRecommendCard(Context context, EventParams eventParams) {
    super(0L);
    eventTracker = new NoOpFeedListener(eventParams);
    this.context = context;
  }

  /**
   * Must run before updateState, because updateState and flushFollowState do nothing with the card
   * while followButton or headerView is null.
   */
  public void bindHeaderView(NativeProfileHeaderView headerView) {
    this.headerView = headerView;

    followBtnGroup = this.headerView.getFollowBtnGroup();
    followButton = this.headerView.getFollowBtn();
    followArrowLayout = this.headerView.getFollowArrowLayout();
    followArrowView = this.headerView.getFollowArrowView();
    recommendWrapperStub = this.headerView.getRecommendWrapperLayoutViewStub();
    reportBtn = this.headerView.getReportBtn();

    followButton.setClickInterceptor(this);
  }

  // Native request
  public static Observable<RecommendFollowModel> requestFollowRecommend(long userId) {
    final Map<String, Object> params = new HashMap<>();
    params.put("follow_user_id", userId);

    return Observable.create(new Observable.OnSubscribe<RecommendFollowModel>() {
      @Override
      public void call(Subscriber<? super RecommendFollowModel> subscriber) {
        try {
          final String response = ArticleApiClient.getInstance().getFollowRecommendList(params);
          final ApiResponse<RecommendFollowModel> model =
              GsonHolder.getGson().fromJson(response, new TypeToken<ApiResponse<RecommendFollowModel>>() {
              }.getType());

          // The reply counts as usable only when its message is exactly "success" and it carries
          // data; anything else emits null.
          if (model != null && "success".equals(model.message) && model.getData() != null) {
            subscriber.onNext(model.getData());
          } else {
            subscriber.onNext(null);
          }
        } catch (Exception e) {
          subscriber.onError(e);
        }
        subscriber.onCompleted();
      }
    });
  }

  // H5 request
  public static boolean handleRecommendSchema(JsBridgeHandler bridge,
      String userId, String eventName, String extra) {
    // Both events use page type 34, and the event name also serves as the bridge callback name;
    // true tells the caller the event was handled, false that the name was not recognised.
    if (TextUtils.equals(eventName, "RequestRecommendCard")) {
      requestRecommendCardForBridge(bridge, eventName, userId, 34);
      return true;
    } else if (TextUtils.equals(eventName, "FollowInRecommendCard")) {
      followInRecommendCardForBridge(bridge, eventName, userId, 34);
      return true;
    }
    return false;
  }

  /**
   * Same pattern as requestFollowRecommend, but with the target user as to_user_id plus a page
   * type, sent to the supplement endpoint; loadRecommend calls it with 27.
   */
  private static Observable<RecommendFollowModel> requestRecommendCard(long userId, int pageType) {
    final Map<String, Object> params = new HashMap<>();
    params.put("to_user_id", userId);
    params.put("page_type", pageType);

    return Observable.create(
        new Observable.OnSubscribe<RecommendFollowModel>() {
          @Override
          public void call(Subscriber<? super RecommendFollowModel> subscriber) {
            try {
              final String response = ArticleApiClient.getInstance().getFollowRecommendSupplementItem(params);
              final ApiResponse<RecommendFollowModel> model =
                  GsonHolder.getGson()
                      .fromJson(
                          response,
                          new TypeToken<ApiResponse<RecommendFollowModel>>() {
                          }.getType());

              if (model != null
                  && "success".equals(model.message)
                  && model.getData() != null) {
                subscriber.onNext(model.getData());
              } else {
                subscriber.onNext(null);
              }
            } catch (Exception e) {
              subscriber.onError(e);
            }
            subscriber.onCompleted();
          }
        });
  }

  /**
   * The same params map is later reused for the failure callback, so a failed request sends back
   * to_user_id and page_type along with message and key.
   */
  private static void requestRecommendCardForBridge(WebBridge bridge, String callbackName,
      String userId, int pageType) {
    final Map<String, Object> params = new HashMap<>();
    params.put("to_user_id", userId);
    params.put("page_type", pageType);

    fetchRecommendCard(bridge, params, callbackName, userId);
  }

  private static void followInRecommendCardForBridge(WebBridge bridge, String callbackName,
      String userId, int pageType) {
    final Map<String, Object> params = new HashMap<>();
    params.put("follow_user_id", userId);
    params.put("page_type", pageType);

    fetchFollowInRecommend(bridge, params, callbackName, userId);
  }

  /**
   * The whole raw response is parsed as a JSONObject, so a parse failure goes to onError; work
   * runs on the background pool and the callback is delivered on the main thread.
   */
  private static void fetchRecommendCard(
      WebBridge bridge, final Map<String, Object> params, String callbackName, String key) {
    Observable.create(
        new Observable.OnSubscribe<JSONObject>() {
          @Override
          public void call(Subscriber<? super JSONObject> subscriber) {
            try {
              final String response = ArticleApiClient.getInstance().getFollowRecommendSupplementItem(params);
              final JSONObject json = new JSONObject(response);

              subscriber.onNext(json);
            } catch (Exception e) {
              subscriber.onError(e);
            }
            subscriber.onCompleted();
          }
        })
        .subscribeOn(ThreadPools.backgroundScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(createBridgeSubscriber(bridge, params, callbackName, key));
  }

  /**
   * Same as fetchRecommendCard, except that it calls the follow-recommend list endpoint.
   */
  private static void fetchFollowInRecommend(
      WebBridge bridge, final Map<String, Object> params, String callbackName, String key) {
    Observable.create(
        new Observable.OnSubscribe<JSONObject>() {
          @Override
          public void call(Subscriber<? super JSONObject> subscriber) {
            try {
              final String response = ArticleApiClient.getInstance().getFollowRecommendList(params);
              final JSONObject json = new JSONObject(response);

              subscriber.onNext(json);
            } catch (Exception e) {
              subscriber.onError(e);
            }
            subscriber.onCompleted();
          }
        })
        .subscribeOn(ThreadPools.backgroundScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(createBridgeSubscriber(bridge, params, callbackName, key));
  }

  /**
   * A success reply goes back to the page unchanged apart from an added "key"; errors and
   * non-success replies send the request params instead. For example, if user "123" fails with
   * page type 34, the callback gets {to_user_id: "123", page_type: 34, message: "fail", key:
   * "123"}.
   */
  private static Subscriber<JSONObject> createBridgeSubscriber(
      final WebBridge bridge,
      final Map<String, Object> params,
      final String callbackName,
      final String key) {
    return new Subscriber<JSONObject>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        params.put("message", "fail");
        params.put("key", key);

        bridge.sendCallback(callbackName, params);
      }

      @Override
      public void onNext(JSONObject json) {
        handleResult(json);
      }

      public void handleResult(JSONObject json) {
        // optString returns an empty string when message is missing, so a reply without a message
        // is treated as a failure.
        if (TextUtils.equals("success", json.optString("message"))) {
          try {
            // If adding the key fails, the exception is only printed and the reply is still sent,
            // just without the key.
            json.put("key", key);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          bridge.sendJsonCallback(callbackName, json);
        } else {
          params.put("message", "fail");
          params.put("key", key);
          bridge.sendCallback(callbackName, params);
        }
      }
    };
  }

  /**
   * The result depends only on source: true for the follow and unfollow subscribe sources. The
   * event argument is not read.
   */
  public static boolean isSubscribeEvent(String source, NamedEvent event) {
    if (TextUtils.equals(source, "Subscribe Source Follow")) {
      return true;
    }

    if (TextUtils.equals(source, "Subscribe Source Unfollow")) {
      return true;
    }

    return false;
  }

  /**
   * Page type 27 marks this request as coming from the native header. An error or a null model
   * flushes the pending state right away, because no animation will start that would do it.
   */
  private void loadRecommend(long userId) {
    requestRecommendCard(userId, 27)
        .subscribeOn(ThreadPools.backgroundScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<RecommendFollowModel>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                flushFollowState();
              }

              @Override
              public void onNext(RecommendFollowModel model) {
                handleModel(model);
              }

              public void handleModel(RecommendFollowModel model) {
                if (model != null) {
                  showRecommend(model, eventTracker);
                } else {
                  flushFollowState();
                }
              }
            });
  }

  /**
   * The adapter and wrapper are created only once, so the stub is inflated on the first call only.
   * Later calls just rebind the new model and replay the show animation.
   */
  private void showRecommend(RecommendFollowModel model, NoOpFeedListener eventTracker) {
    // With no arrow layout from bindHeaderView the card is skipped; this path only logs.
    if (followArrowLayout == null) {
      Logger.log("No View !");
      return;
    }

    if (recommendAdapter == null) {
      recommendAdapter = new MultiItemView(context, eventTracker);
    }

    if (recommendWrapper == null) {
      recommendWrapper = recommendWrapperStub.inflate();
      recommendAdapter.bindViews(recommendWrapper);
      recyclerView = (RecyclerView) recommendWrapper.findViewById(R.id.multi_item_recycleview);
    }

    // Registers this class on the arrow so that its clicks reach onSafeClick and toggle the card.
    followArrowLayout.setOnClickListener(this);

    recommendAdapter.bindRecommendFollow(model);
    animateShowRecommend();
  }

  /**
   * Compares window coordinates with the recycler's bounds, edges included, and returns false
   * before the card is inflated. For example, with the recycler at (0, 500) and a height of 600, y
   * = 1100 is inside and y = 1101 is outside.
   */
  public boolean isPointInRecommend(float x, float y) {
    if (recommendWrapper != null && recyclerView != null) {
      final int[] bound = new int[2];
      recyclerView.getLocationInWindow(bound);
      final int boundX = bound[0];
      final int boundY = bound[1];

      if (x >= boundX
          && x <= boundX + recyclerView.getWidth()
          && y >= boundY
          && y <= boundY + recyclerView.getHeight()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Runs only when the card is not VISIBLE: over 250 ms the arrow turns from 0 to 180 degrees
   * while the height grows from 0 to cardHeight in pixels.
   */
  private void expandRecommend() {
    if (recommendWrapper == null || followArrowView == null) {
      return;
    }

    if (recommendWrapper.getVisibility() != View.VISIBLE) {
      final AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
          AnimatorUtils.createRotationAnimator(followArrowView, 0f, 180f),
          createHeightAnimator(0, (int) ViewUtils.dpToPx(context, cardHeight)));

      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          // Visibility is set at the start so the growing height can be seen; at the end the
          // adapter is refreshed so items laid out at zero height redraw.
          ViewUtils.setVisibility(recommendWrapper, View.VISIBLE);
          ViewUtils.setVisibility(followArrowLayout, View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          ViewUtils.setVisibility(recommendWrapper, View.VISIBLE);

          if (recyclerView != null) {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
      });

      animatorSet.setDuration(250);
      animatorSet.start();
    }
  }

  /**
   * Mirror of expandRecommend: the arrow turns back to 0 and the height shrinks to 0. The view is
   * set GONE only when the animation ends, so the shrinking can be seen.
   */
  private void collapseRecommend() {
    if (recommendWrapper == null || followArrowView == null) {
      return;
    }

    if (recommendWrapper.getVisibility() != View.GONE) {
      final AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
          AnimatorUtils.createRotationAnimator(followArrowView, 180f, 0f),
          createHeightAnimator((int) ViewUtils.dpToPx(context, cardHeight), 0));

      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          ViewUtils.setVisibility(recommendWrapper, View.GONE);
        }
      });

      animatorSet.setDuration(250);
      animatorSet.start();
    }
  }

  /**
   * Used after a successful load: moves the report button and follow group up by slideDistance,
   * fades in the arrow and grows the card, all at once over 250 ms. If a view is missing, the
   * pending state is flushed at once.
   */
  private void animateShowRecommend() {
    if (recommendWrapper == null || followArrowView == null || followArrowLayout == null) {
      flushFollowState();
      return;
    }

    final AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        AnimatorUtils.createTranslationAnimator(reportBtn, 0, -(int) ViewUtils.dpToPx(context, slideDistance)),
        AnimatorUtils.createTranslationAnimator(followBtnGroup, 0, -(int) ViewUtils.dpToPx(context, slideDistance)),
        AnimatorUtils.createAlphaAnimator(followArrowLayout, 0f, 1f),
        createHeightAnimator(0, (int) ViewUtils.dpToPx(context, cardHeight)));

    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        recommendWrapper.setVisibility(View.VISIBLE);
        followArrowLayout.setVisibility(View.VISIBLE);

        // The follow button gets its result as the card starts to appear, not after the network
        // call.
        flushFollowState();
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        recommendWrapper.setVisibility(View.VISIBLE);

        if (recyclerView != null) {
          final RecyclerView.Adapter adapter = recyclerView.getAdapter();

          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    });

    animatorSet.setDuration(250);
    animatorSet.setInterpolator(INTERPOLATOR);
    animatorSet.start();
  }

  /**
   * needCollapse true is the path from onFollowChanged and never flushes; false is the path from
   * updateState, which always flushes, either at once or when the animation starts.
   */
  private void hideRecommend(final boolean needCollapse) {
    if (recommendWrapper == null || followArrowLayout == null) {
      if (!needCollapse) {
        flushFollowState();
      }
      return;
    }

    // The animation is skipped only when the card and the arrow are both GONE already; otherwise
    // everything slides back and shrinks.
    if (recommendWrapper.getVisibility() != View.GONE
        || followArrowLayout.getVisibility() != View.GONE) {

      final AnimatorSet animatorSet = new AnimatorSet();

      final Animator reportBtnAnim =
          AnimatorUtils.createTranslationAnimator(reportBtn, -(int) ViewUtils.dpToPx(context, slideDistance), 0);
      final Animator followBtnAnim =
          AnimatorUtils.createTranslationAnimator(followBtnGroup, -(int) ViewUtils.dpToPx(context, slideDistance), 0);
      final Animator arrowAnim = AnimatorUtils.createAlphaAnimator(followArrowLayout, 1f, 0f);
      final Animator heightAnim =
          createHeightAnimator((int) ViewUtils.dpToPx(context, cardHeight), 0);

      animatorSet.playTogether(
          reportBtnAnim,
          followBtnAnim,
          arrowAnim,
          heightAnim);

      animatorSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Resets the arrow's rotation so that a later expand starts from 0 degrees, even if the
          // card was hidden while expanded.
          followArrowView.setRotation(0);

          ViewUtils.setVisibility(recommendWrapper, View.GONE);
          ViewUtils.setVisibility(followArrowLayout, View.GONE);
        }

        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);

          if (!needCollapse) {
            flushFollowState();
          }
        }
      });

      animatorSet.setDuration(250);
      animatorSet.setInterpolator(INTERPOLATOR);
      animatorSet.start();
    } else {
      if (!needCollapse) {
        flushFollowState();
      }
    }
  }

  /**
   * Each frame writes the animated int into the wrapper's layout height, so recommendWrapper must
   * be non-null when the animator runs; every caller checks this first.
   */
  private Animator createHeightAnimator(int start, int end) {
    final ValueAnimator animator = ValueAnimator.ofInt(start, end);

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        final ViewGroup.LayoutParams layoutParams = recommendWrapper.getLayoutParams();
        final int value = (int) animation.getAnimatedValue();

        layoutParams.height = value;
        recommendWrapper.setLayoutParams(layoutParams);
      }
    });

    return animator;
  }

  /**
   * Only VISIBLE counts as shown, so INVISIBLE or GONE both expand. Nothing happens before the
   * card is inflated.
   */
  private void toggleRecommend() {
    if (recommendWrapper != null) {
      if (recommendWrapper.getVisibility() == View.VISIBLE) {
        collapseRecommend();
      } else {
        expandRecommend();
      }
    }
  }

  @Override
  public void onSafeClick(View v) {
    // Only the arrow layout toggles the card; clicks from any other view id are ignored.
    switch (v.getId()) {
      case R.id.follow_arrow_layout:
        toggleRecommend();
        break;

      default:
        break;
    }
  }

  /**
   * isFollowed is left as it is, because onFollowChanged sets it separately.
   */
  private void resetFollowState() {
    shouldShowCard = false;
    isFollowPending = false;
    followUserId = -1;
  }

  // Hands the pending follow state to the follow button, then clears it
  private void flushFollowState() {
    // Because reset sets followUserId to -1, a second flush is a no-op, so a state that reaches
    // both an error path and an animation start is handed over only once.
    if (followButton != null && followUserId != -1) {
      followButton.handleFollowResult(shouldShowCard, isFollowPending, followUserId, isFollowed);
      resetFollowState();
    }
  }

  /**
   * Stores the state first so every branch can flush it. For example, with the header bound,
   * (true, false, 42, true) loads the card for 42; (true, false, 42, false) hides it and flushes;
   * and (false, …) flushes at once.
   */
  public void updateState(boolean shouldShowCard, boolean isFollowPending,
      long followUserId, boolean isFollowed) {
    this.shouldShowCard = shouldShowCard;
    this.isFollowPending = isFollowPending;
    this.followUserId = followUserId;
    this.isFollowed = isFollowed;

    if (followButton == null || !shouldShowCard || headerView == null) {
      flushFollowState();
      return;
    }

    if (isFollowed) {
      loadRecommend(followUserId);
    } else {
      hideRecommend(false);
    }
  }

  /**
   * Updates the stored state only when the change is for the user on this button: it sets
   * status.isLogin to the new follow value, and an unfollow collapses the card without flushing.
   * The button given here always gets updateSubscribeState unless the early return fires.
   */
  public void onFollowChanged(FollowButton button, long userId, boolean followed) {
    if (followButton == null || button == null || followButton.getStatus() == null) {
      return;
    }

    FollowState status = followButton.getStatus();

    if (status.userId == userId) {
      this.followUserId = userId;
      isFollowed = followed;
      
      status.isLogin = followed;

      if (!followed) {
        hideRecommend(true);
      }
    }

    button.updateSubscribeState(userId, followed);
  }

  /**
   * Checks for the same object instance, not equality.
   */
  public boolean isSameButton(FollowButton target) {
    return target == followButton;
  }
}
