/*
 * Builds a bottom-anchored dialog of share and action buttons for an article, picks which items to
 * show from its DisplayMode, and slides itself in and out with a translation animation. Callers
 * set the article with setArticle before the dialog is shown, because initContent reads it to fill
 * shareItems and secondaryItems during onCreate. Each item list becomes ActionItemModel rows.
 * Those rows go into a horizontal RecyclerView with a ShareAdapter, or a vertical one with an
 * ActionAdapter in the actions-only mode, and SpacingDecoration spaces them using the screen width
 * captured in setupWindow. Row clicks come back through onActionClick and go on to the
 * ItemClickHandler, and the cancel button and dismiss run the slide-out before the window closes.
 */
package com.ss.android.application.article.share;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.DialogVisibilityEvent;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.ActionAdapter;
import com.ss.android.application.article.detail.ActionClickListener;
import com.ss.android.application.article.detail.ItemClickHandler;
import com.ss.android.application.article.detail.ShareAdapter;
import com.ss.android.application.article.share.base.ShareItem;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.event.EventRegistry;
import com.ss.android.uilib.dialog.SafeDialog;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.display.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BaseDetailActionDialog extends SafeDialog implements ActionClickListener {
  private Resources resources;
  /**
   * Screen width in pixels, read in setupWindow; setupRecyclerView divides it into item spacing,
   * so setupWindow must run before any list is set up, as onCreate arranges.
   */
  private int screenWidth;

  /**
   * Decorations now attached to recyclerView and recyclerView2, kept so a repeat setup can remove
   * the old one before adding a new one.
   */
  private RecyclerView.ItemDecoration primaryDecoration;
  private RecyclerView.ItemDecoration secondaryDecoration;
  private ObjectAnimator animator;
  /**
   * Set through setArticle and read by initContent and convertItems, so it has to be set before
   * the dialog is first shown to affect item choice and save labels.
   */
  private Article article;

  protected DisplayMode displayMode;
  protected RecyclerView recyclerView;
  protected RecyclerView recyclerView2;
  protected TextView cancelButton;
  protected AppConfig appCore;

  /**
   * Items for the first and second rows, filled by initContent; refreshAdapters rebuilds the rows
   * from whatever these lists hold at that moment.
   */
  protected List<ShareItem> shareItems;
  protected List<ShareItem> secondaryItems;
  private View divider;
  private PagePosition pagePosition;

  /**
   * Inflated once in onCreate and reused if onCreate runs again; this is also the view that
   * animateVisibility slides.
   */
  private View contentView;

  /**
   * Number of item slots assumed to fit across the screen when setupRecyclerView computes spacing.
   */
  private int maxItems = 5;

  ItemClickHandler actionListener;

  /**
   * Only stores collaborators; no views exist until onCreate.
   */
  public BaseDetailActionDialog(Activity activity, ItemClickHandler actionListener, PagePosition pagePos, DisplayMode displayMode) {
    super(activity,R.style.full_screen_dialog);
    resources = activity.getResources();
    appCore = AppConfig.getInstance();
    this.actionListener = actionListener;
    pagePosition = pagePos;
    this.displayMode = displayMode;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventRegistry.register(activity);

    // Inflation happens only the first time, so a recreated dialog keeps the same view tree.
    if (contentView == null) {
      contentView = LayoutInflater.from(getContext()).inflate(layoutResId(), null);
    }
    setContentView(contentView);
    setCanceledOnTouchOutside(true);

    // setupWindow must come before initContent because the spacing math there needs screenWidth.
    setupWindow(savedInstanceState);

    initContent(savedInstanceState);

    // Visibility changes are broadcast on the default EventBus, true when shown and false when
    // dismissed.
    this.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().post(new DialogVisibilityEvent(false));
      }
    });

    this.setOnShowListener(new OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        EventBus.getDefault().post(new DialogVisibilityEvent(true));
      }
    });
  }

  /**
   * JUST_ACTIONS_ARTICLE uses the action-panel layout with a single vertical list; every other
   * mode uses the base layout with two rows, a divider and a cancel button.
   */
  protected int layoutResId() {
    return DisplayMode.JUST_ACTIONS_ARTICLE == displayMode ?R.layout.action_panel_dialog:R.layout.base_action_dialog;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Measuring with 0,0 (UNSPECIFIED specs) gives the natural height before layout, and shifting
    // the view down by that height starts it off screen so the show animation can slide it up.
    contentView.measure(0,0);
    contentView.setTranslationY(contentView.getMeasuredHeight());
  }

  private void setupWindow(Bundle savedInstanceState) {
    int width = resources.getDimensionPixelSize(R.dimen.share_dialog_width);
    int height = resources.getDimensionPixelSize(R.dimen.share_dialog_height);

    Display d = getWindow().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
    Point p = new Point();
    // Fills p with the display size; only the width is kept.
    ScreenUtils.getScreenSize(d, p);
    screenWidth = p.x;

    Window dialogWindow = getWindow();
    // Full width, wrapped height, pinned to the bottom edge of the screen.
    dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialogWindow.setGravity(Gravity.BOTTOM);

  }

  protected void initContent(Bundle savedInstanceState) {
    shareItems = new ArrayList<>();
    secondaryItems = new ArrayList<>();
    // Actions-only mode shows a fixed set of three items (types 15, 16 and 17) in one vertical
    // list; the second row and cancel button are not touched.
    if(displayMode == DisplayMode.JUST_ACTIONS_ARTICLE) {
        shareItems.addAll(Arrays.asList(ShareProvider.getInstance().getShareItem(15),ShareProvider.getInstance().getShareItem(16),ShareProvider.getInstance().getShareItem(17)));
        recyclerView = (RecyclerView)findViewById(com.ss.android.fantasy.R.id.recycler_view);
        List<ActionItemModel> collection = convertItems(shareItems);
        setupLinearRecycler(recyclerView,collection);
    } else if(displayMode == DisplayMode.QUESTION_DECLINED) {
        if (article.mQuestion.show_delete > 0) {
            shareItems.add(ShareProvider.getInstance().getShareItem(19));
        }
        if(article.mQuestion.show_edit > 0) {
            shareItems.add(ShareProvider.getInstance().getShareItem(20));
        }

        recyclerView = (RecyclerView)findViewById(com.ss.android.fantasy.R.id.recycler_view);
        recyclerView2 = (RecyclerView) findViewById(R.id.recycler_view2);
        divider = findViewById(R.id.content_divider);
        cancelButton = (TextView)findViewById(R.id.cancel_btn);

        List<ActionItemModel> collection = convertItems(shareItems);
        setupRecyclerView(recyclerView, collection, true, false);
        recyclerView2.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setText(com.ss.android.ad.R.string.done);
      } else {
        // Each remaining mode asks ShareProvider to fill both lists from a different action group,
        // using share info built from the article.
        if (displayMode == DisplayMode.JUST_SHARE_ARTICLE) {
          ShareProvider.getInstance().loadShareItems(ShareProvider.ShareActionsGroup.ARTICLE_SHARE_FLOAT_DIALOG, shareItems, secondaryItems, Article.buildShareInfo(this.article));
        } else if (displayMode == DisplayMode.SHARE_USER_PROFILE) {
          // for user_profile page.
        if (article != null && SocialAccountManager.getInstance().getMediaId() == article.mMediaId) {
            ShareProvider.getInstance().loadShareItems(ShareProvider.ShareActionsGroup.NATIVE_PROFILE_TOOL_BAR, shareItems, secondaryItems, Article.buildShareInfo(this.article));
        } else {
            ShareProvider.getInstance().loadShareItems(ShareProvider.ShareActionsGroup.NATIVE_PROFILE_OHTER_TOOL_BAR, shareItems, secondaryItems, Article.buildShareInfo(this.article));
        }
      } else if (displayMode == DisplayMode.SHARE_TPOINT) {
        // for tpoint page.
        if (article != null) {
            ShareProvider.getInstance().loadShareItems(ShareProvider.ShareActionsGroup.NATIVE_PROFILE_TOOL_BAR, shareItems,
            secondaryItems, Article.buildShareInfo(this.article));
        }
      } else if (displayMode == DisplayMode.DOWNLOAD_VIDEO_ARTICLE) {
          // for video download page
          ShareProvider.getInstance().loadShareItems(ShareProvider.ShareActionsGroup.DOWNLOAD_VIDEO_DIALOG, shareItems, secondaryItems, Article.buildShareInfo(this.article));
      } else if (displayMode == DisplayMode.VIDEO_DOWNLOADED_ARTICLE) {
          // for video downloaded page
          ShareProvider.getInstance().loadShareItems(ShareProvider.ShareActionsGroup.VIDEO_DOWNLOADED_DIALOG, shareItems, secondaryItems, Article.buildShareInfo(this.article));
      }else  {
        // for other ui components
        ShareProvider.getInstance().loadShareItems(ShareProvider.ShareActionsGroup.ARTICLE_MORE_FLOAG_DIALOG, shareItems, secondaryItems, Article.buildShareInfo(this.article));
      }

      recyclerView = (RecyclerView)findViewById(com.ss.android.fantasy.R.id.recycler_view);
      recyclerView2 = (RecyclerView)findViewById(R.id.recycler_view2);
      cancelButton = (TextView)findViewById(R.id.cancel_btn);
      cancelButton.setOnClickListener(clickListener);

      // This branch looks up R.id.divider, while question mode uses R.id.content_divider.
      divider = (View)findViewById(R.id.divider);

      // Share-only mode labels the button done; every other mode in this branch says cancel.
      if (displayMode == DisplayMode.JUST_SHARE_ARTICLE)
        cancelButton.setText(com.ss.android.ad.R.string.done);
      else
        cancelButton.setText(com.ss.android.ad.R.string.cancel);

      List<ActionItemModel> collection = convertItems(shareItems);

      setupRecyclerView(recyclerView,collection,true,false);

      // Question delete and edit items go to the second row after the first row is built, and only
      // when the article carries a question.
      if (article != null && article.mQuestion != null && article.mQuestion.show_delete > 0) {
        secondaryItems.add(ShareProvider.getInstance().getShareItem(19));
      }

      if(article != null && article.mQuestion != null &&  article.mQuestion.show_edit >0) {
        secondaryItems.add(ShareProvider.getInstance().getShareItem(20));
      }

      collection = convertItems(secondaryItems);
      setupRecyclerView(recyclerView2,collection,true,false);


      ViewUtils.setBackgroundResourceKeepPadding(cancelButton, R.drawable.base_dialog_bottom_btn_selector);

      ViewUtils.setBackgroundColor(divider,resources,com.ss.android.media.R.color.ssxinxian1);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Shared by the cancel button in both layouts; it goes through onCancelClicked so subclasses can
   * override what a cancel does.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onCancelClicked(v);
    }
  };

  private void animateVisibility(final boolean show) {
    if (contentView != null) {
      // Posting defers the work until after the pending layout pass, when getHeight returns a real
      // value.
      contentView.post(new Runnable() {
        @Override
        public void run() {
          int height = contentView.getHeight();
          // contentView's height is 0 at first time, set a default value to nerver ignore animation.
          if (height == 0) {
            height = 2000;
          }
          // Show slides from height down to 0, from below the screen to rest; hide goes the other
          // way.
          if (show) {
            animator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                    PropertyValuesHolder.ofFloat("translationY", height, 0));
          } else {
            animator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                    PropertyValuesHolder.ofFloat("translationY", 0, height));
            animator.addListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                // Calls the superclass dismiss directly, since this.dismiss would start another
                // slide-out and post it again.
                BaseDetailActionDialog.super.dismiss();
              }

              @Override
              public void onAnimationCancel(Animator animation) {
                BaseDetailActionDialog.super.dismiss();
              }

              @Override
              public void onAnimationRepeat(Animator animation) {

              }
            });
          }
          animator.setDuration(200);
          animator.start();
        }
      });
    } else {
      // if the content view hasn't been created yet, show or dismiss directly.
      if (show) {
        super.show();
      } else {
        super.dismiss();
      }
    }
  }

  @Override
  public void show() {
    // The window is shown first so the content is attached before the slide-in is posted.
    super.show();
    animateVisibility(true);
  }

  @Override
  public void dismiss() {
    animateVisibility(false);
    if (contentView != null) {
      // Fallback: if the window is still showing 200 ms later, for instance when the animation has
      // not closed it yet, it is dismissed directly; the isShowing check avoids dismissing an
      // already closed window.
      contentView.postDelayed(new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
              BaseDetailActionDialog.super.dismiss();
            }
        }
      }, 200);
    }
  }

  /**
   * Rebuilds models from the current lists, so changes such as a new saved state appear without
   * recreating the dialog.
   */
  public void refreshAdapters() {
    List<ActionItemModel> collection = convertItems(shareItems);
    updateAdapter(recyclerView,collection);
    collection = convertItems(secondaryItems);
    updateAdapter(recyclerView2,collection);
  }

  private void updateAdapter(RecyclerView view,List<ActionItemModel> collection) {
    if (view != null) {
      Class<ShareAdapter> shareAdapterClass = ShareAdapter.class;
      RecyclerView.Adapter adapter = view.getAdapter();
      // Only ShareAdapter and ActionAdapter are updated; a null view or any other adapter is left
      // as is.
      if(shareAdapterClass.isInstance(adapter)) {
        ((ShareAdapter)adapter).setItems(collection);
        adapter.notifyDataSetChanged();
      } else if(ActionAdapter.class.isInstance(adapter)) {
        ((ActionAdapter)adapter).setItems(collection);
        adapter.notifyDataSetChanged();
      }
    }
  }

  public void setArticle(Article article) {
    this.article = article;
  }

  /**
   * Dismisses only when isDismissable allows it; otherwise the click is ignored.
   */
  protected void onCancelClicked(View v) {
    if (isDismissable())
      this.dismiss();
  }

  public PagePosition getPagePosition() {
    return pagePosition;
  }

  /**
   * Plain width and height pair, used as an item's size hint.
   */
  public static class IntPair {
    public int width;
    public int height;
    public IntPair(int w, int h) {
      width = w;
      height = h;
    }
    public static IntPair of(int w, int h) {
      return new IntPair(w, h);
    }
  }

  /**
   * Display data for one row item, copied from a ShareItem by convertItems; shareAction keeps the
   * source item so handlers that receive this model can reach it.
   */
  public static class ActionItemModel {
    public int iconId;
    public int iconSize;
    public String label;
    public IntPair sizeHint;
    public int textId;
    public int textSize;
    public boolean saved = false;
    public int textColor = R.color.c1;
    public ShareItem shareAction;
    public int padding;
    public int position;
  }

  /**
   * Puts a horizontal ShareAdapter list into recyclerView and spaces its items; a null view is
   * skipped and a null or empty collection hides the list instead.
   */
  protected void setupRecyclerView(RecyclerView recyclerView, List<ActionItemModel> collection,boolean equalSpaceBetweenItems,boolean centerItems) {
    if (recyclerView == null) return;
    recyclerView.setLayoutManager(new WrapHeightLinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
    recyclerView.setHasFixedSize(true);
    if (collection == null || collection.isEmpty()) {
      ViewUtils.setVisibility(recyclerView,View.GONE);
      return;
    }

    recyclerView.setAdapter(new ShareAdapter(activity,this,collection));
    int spacing;
    int paddingStart = 0;
    // Centered rows split the spare width evenly on the left: with a 1080 px screen, three items
    // 160 px wide and 20 px spacing, (1080-480-40)/2 = 280 px start padding.
    if (centerItems) {
      spacing = resources.getDimensionPixelOffset(R.dimen.share_icon_space);
      int spareWidth = screenWidth - resources.getDimensionPixelOffset(R.dimen.share_dialog_item_width) * collection.size() - spacing*(collection.size()-1);
      paddingStart = spareWidth /2;
    } else {
      // Every call in this class passes equalSpaceBetweenItems true and centerItems false, so this
      // branch is the one used here; with a 1080 px screen, padding 48, right offset 24 and item
      // width 160, spacing is (1080-24-48-800)/5 = 41 px.
      if (equalSpaceBetweenItems || collection.size() > maxItems) {
        spacing = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_right_offset)- resources.getDimensionPixelOffset(R.dimen.share_dialog_padding) - resources.getDimensionPixelOffset(R.dimen.share_dialog_item_width)*maxItems) / maxItems;
        paddingStart = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
      } else {
        // Splits the width left after padding on both sides into maxItems-1 gaps: (1080-96-800)/4
        // = 46 px with the same sizes.
        spacing = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding)*2 -resources.getDimensionPixelOffset(R.dimen.share_dialog_item_width)*maxItems) / (maxItems -1);
        paddingStart = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
      }
    }

    // Compact mode sets spacing to zero, which skips the decoration below entirely.
    if (VideoConfig.getInstance().isCompactMode()) {
      spacing = 0;
    }

    // A decoration is added only when spacing is positive and start padding is not negative, so a
    // centered row wider than the screen gets none.
    if (spacing > 0 && paddingStart >= 0) {
      SpacingDecoration decoration = new SpacingDecoration(spacing,paddingStart);
      // The old decoration is removed first so repeated setup does not stack offsets; a view that
      // is neither field gets no decoration.
      if (recyclerView == this.recyclerView) {
          if (primaryDecoration != null) {
            this.recyclerView.removeItemDecoration(primaryDecoration);
          }
          primaryDecoration = decoration;
          recyclerView.addItemDecoration(decoration);
      } else if (recyclerView == this.recyclerView2) {
          if(secondaryDecoration != null) {
            recyclerView2.removeItemDecoration(secondaryDecoration);
          }
          secondaryDecoration = decoration;
          recyclerView.addItemDecoration(decoration);
        }
      }
  }

  /**
   * Vertical list for the actions-only mode; with no items the dialog dismisses itself rather than
   * show an empty panel.
   */
  private void setupLinearRecycler(RecyclerView recyclerView, List<ActionItemModel> collection) {
    recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),LinearLayoutManager.VERTICAL,false));
    recyclerView.setHasFixedSize(true);
    if (collection == null || collection.isEmpty()) {
      this.dismiss();
      return;
    }

    recyclerView.setAdapter(new ActionAdapter(activity,this,collection));
  }

  /**
   * Returns null, not an empty list, for null or empty input, and both setup methods treat null as
   * nothing to show.
   */
  private List<ActionItemModel> convertItems(List<ShareItem> items) {
    List<ActionItemModel> models;
    if (items != null && !items.isEmpty()) {
      models = new ArrayList<>();
      for (ShareItem item : items) {
        ActionItemModel model = new ActionItemModel();
        model.shareAction = item;
        model.iconId = item.getIconId();
        model.textId = item.getTextId();
        model.iconSize = item.getIconSize();
        ShareItem.Title title = item.getTitle();
        // A missing title becomes an empty label.
        model.label = title != null ? title.text : "";
        if (item.getSize() != null) {
          model.sizeHint = IntPair.of(item.getSize().width, item.getSize().height);
        }
        switch (item.getType()) {
          case 9:
          case 15:
            // save actions show the article's current saved state
            if (article != null && article.mUserRepin) {
              model.saved = true;
            }
            // With an article, textId is cleared and label holds the saved or save string, chosen
            // by mUserRepin.
            if (article != null) {
              model.textId = 0;
              model.label = activity.getString(model.saved ? com.ss.android.ad.R.string.action_forall_saved
                      : com.ss.android.ad.R.string.action_forall_save);
            }
            break;
          default:
            break;
        }
        models.add(model);
      }
    } else {
      models = null;
    }
    return models;
  }


  /**
   * Adds edgeSpacing before the first item and after the last, and spacing after every other item:
   * with three items, spacing 41 and edge 48, item 0 gets left 48 and right 41, item 1 right 41,
   * item 2 right 48.
   */
  private class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int edgeSpacing;

    public SpacingDecoration(int spacing,int edgeSpacing) {
      this.spacing = spacing;
      this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      Object tag = view.getTag();
      // Only views tagged with a ShareAdapter holder get offsets; others keep whatever outRect
      // already holds.
      if (tag instanceof ShareAdapter.ShareItemViewHolder || tag instanceof ShareAdapter.ShareFooterViewHolder) {

        int position = ((RecyclerView.ViewHolder)tag).getPosition();
        if (position == 0) {
          outRect.left = edgeSpacing;
        }
        if (position != state.getItemCount() -1) {
          outRect.right = spacing;
        } else {
          outRect.right = edgeSpacing;
        }
      }
    }
  }

  @Override
  public void onActionClick(BaseDetailActionDialog.ActionItemModel item, View v, BaseDetailActionDialog dialog) {
    // Forwards to the handler with this dialog rather than the dialog argument, and only while
    // dismissable and a handler is set.
    if (isDismissable() &&  actionListener != null) {
        actionListener.onItemClick(item,v,BaseDetailActionDialog.this);
    }
  }

  public enum DisplayMode {JUST_SHARE_ARTICLE,
    JUST_ACTIONS_ARTICLE,
    SHARE_USER_PROFILE,
    SHARE_AND_ACTIONS_ARTICLE,
    QUESTION_DECLINED,
    SHARE_TPOINT,
    DOWNLOAD_VIDEO_ARTICLE,
    VIDEO_DOWNLOADED_ARTICLE
  };

  /**
   * Places a dialog can open from, each carrying a paraName string; two constants share
   * VideoEndedButtonView.
   */
  public enum PagePosition {
    DETAIL_PAGE_TITLEBAR("NavigationBar"),
    DETAIL_PAGE_NATANT_VIEW("NatantView"),
    DETAIL_PAGE_BOTTOM_TOOLBAR("ToolBar"),
    VIDEO_LIST_PAGE_MORE_MENU("VideoList"),
    GIF_LIST_PAGE_MORE_MENU("GifList"),
    MY_POSTS_PAGE_MORE_MENU("MyPosts"),
    LIST_PAGE_VIDEO_END_BUTTON_VIEW("VideoEndedButtonView"),
    DETAIL_PAGE_VIDEO_END_BUTTON_VIEW("VideoEndedButtonView"),
    VIDEO_END_VIEW("VideoEndedView"),
    IMMERSIVE_VIDEO_LIST("ImmersiveVideoList"),
    DETAIL_PAGE_TOOLBAR_BUTTON("ToolBarButton"),
    DETAIL_PAGE_NATANT_BUTTON("NatantViewButton"),
    FULL_SCREEN_INFO_VIEW("FullScreen"),
    INVITATION_PAGE("InvitationPage"),
    SYSTEM_SHARE_DIALOG("SystemShareDialog"),
    VIDEO_LIST_ITEM_BLAST("VideoPlayBlastShow"),
    VIDEO_FULLSCREEN_TOOLBAR_BUTTON("VideoFullScreenToolbarButton"),
    HOMEPAGE("HomePage"),
    TOP_VIEW_BUTTON("top_view_button"),
    DETAIL_IMAGE("detail_image"),
    DETAIL_IMAGE_IMMERSIVE("detail_image_immersive"),
    DETAIL_IMAGE_IMMERSIVE_BUTTON("detail_image_immersive_button"),
    FANTASY_SHARE("fantasy_sdk_share"),
    INVITE_PAGE_BOX_SHARE("invite_reward"),
    INVITE_PAGE_BAR_SHARE("invite_bar"),
    INVITE_PAGE_BOTTOME_DIALOG("share_to_friend_btn");

    public String paraName;
    /**
     * Mutable field on an enum constant, so any value set is shared by every user of that
     * constant.
     */
    public JSONObject logExtra;

    PagePosition(String paraName) {
      this.paraName = paraName;
    }
  }

  public class WrapHeightLinearLayoutManager extends LinearLayoutManager {
    private static final int _TOTAL_VIEW_SIZE = 0;
    private int[] childHeights = new int[1];

    public WrapHeightLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
    }

    @Override public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
      // wrapContentLimit is the smaller of the item count and _TOTAL_VIEW_SIZE, which is zero, so
      // the check below always hands measuring to the superclass.
      final int wrapContentLimit = Math.min(getItemCount(), _TOTAL_VIEW_SIZE);

      // With no items to measure, use the default onMeasure implementation
      if (wrapContentLimit < 1) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        return;
      }

      final int widthMode = View.MeasureSpec.getMode(widthSpec);
      final int heightMode = View.MeasureSpec.getMode(heightSpec);
      final int widthSize = View.MeasureSpec.getSize(widthSpec);
      final int heightSize = View.MeasureSpec.getSize(heightSpec);

      int width = widthSize;
      int height = 0;

      for (int i = 0; i < wrapContentLimit; i++) {
        measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec
            .UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
            childHeights);
        height = childHeights[0];
      }

      switch (widthMode) {
        case View.MeasureSpec.EXACTLY:
        case View.MeasureSpec.AT_MOST:
          break;
        case View.MeasureSpec.UNSPECIFIED:
        default:
          width = getMinimumWidth();
          break;
      }

      switch (heightMode) {
        case View.MeasureSpec.EXACTLY:
          height = heightSize;
        case View.MeasureSpec.AT_MOST:
        case View.MeasureSpec.UNSPECIFIED:
          break;
      }

      setMeasuredDimension(width, height);
    }

    /**
     * Measures the child at position against the given specs, stores its height plus top and
     * bottom margins in childArray[0], then gives the view back to the recycler.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] childArray) {
      View child = recycler.getViewForPosition(position);
      if (child != null) {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

        final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft()
                + getPaddingRight(), p.width);
        final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop()
                + getPaddingBottom(), p.height);
        child.measure(childWidthSpec, childHeightSpec);

        int totalHeight = child.getMeasuredHeight() + p.bottomMargin;
        childArray[0] = totalHeight + p.topMargin;

        recycler.recycleView(child);
      }
    }
  }
}
