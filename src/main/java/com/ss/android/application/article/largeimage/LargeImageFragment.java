/*
 * Full-screen image viewer that pages through a list of ImageInfo, with a page counter, a save
 * button and up to three share icons, and can animate a cached bitmap from an on-screen rectangle
 * into place before revealing the pager. A caller builds it with newInstance and then calls show
 * or showInContainer, which store the local image path and source rectangle before committing the
 * fragment; onCreate reads these to set transitionState. onCreateView starts loading that bitmap,
 * and the transition is started either by the load callback (if the fragment is resumed) or by
 * onStart (if the bitmap is already loaded). Download progress can arrive on any thread through
 * sendProgress and is moved onto the handler, whose handleMessage updates the page showing that
 * image. close posts a LargeImageDialogEvent(false) and removes the fragment, and onDetach posts a
 * CloseEvent.
 */
package com.ss.android.application.article.largeimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.imagecache.ImageDownloader;
import com.ss.android.application.app.bus.LargeImageDialogEvent;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.image.ImageViewTouch;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.ShareIconBinder;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.progress.ProgressListener;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSViewPager;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The three interfaces are the callback entry points: onFinished is called by ImageAnimations when
 * the transition ends, handleMessage receives messages posted through handler, and sendProgress
 * receives download progress keyed by a local file name.
 */
public class LargeImageFragment extends AbsFragment implements ImageAnimations.AnimationEndListener, MessageHandler2.MessageCallback, ProgressListener<String> {
   public static final String TAG = "d";
   /**
    * Built with this fragment as its callback, so each message posted through it reaches
    * handleMessage.
    */
   private final MessageHandler2 handler = new MessageHandler2(this);
   private LargeImageRootRelativeLayout rootLayout;
   private View saveButton;
   private TextView pageNumberView;
   private SSViewPager pager;
   /**
    * Starts as an empty array rather than null, so the adapter gets an empty list when no
    * arguments were supplied.
    */
   private ImageInfo[] imageInfos = new ImageInfo[0];
   private ImagePagerAdapter adapter;
   /**
    * Holds -1 until onCreate reads current_index from the arguments.
    */
   private int currentIndex = -1;
   private ImageDownloader imageSaver;
   private ShareListener listener;
   private View bottomShareBar;
   private boolean showPageNumber;
   private boolean showShareBar;
   private ArticleShareHelper shareHelper;
   private ItemActionManager batchActionManager;
   private ImageView sharePicView;
   private LinearLayout shareContainer;
   List<ShareAction> shareChannels;
   ImageAnimations animator;
   private View backgroundView;
   private SSImageView transitionView;
   /**
    * Set when the cached bitmap loads; cleared in onStop and in the load error path, and
    * runTransitionAnimation falls back to the plain view when it is null.
    */
   private Drawable transitionDrawable;
   /**
    * Non-null only when show found a cached file for the path; onCreate uses it to choose
    * transitionState 1 or 0.
    */
   private String localImagePath;
   /**
    * In screen coordinates; runTransitionAnimation shifts it by the parent's on-screen location
    * before using it.
    */
   private Rect sourceRect;
   // 0: no transition, 1: waiting for bitmap, 2: bitmap loaded, 3: ready to animate, 4: animating, 5: shown without animation
   private int transitionState;
   final View.OnClickListener closeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         LargeImageFragment.this.close();
      }
   };
   /**
    * -1 means no page change has been recorded yet, so the first onPageChanged call only stores
    * the position and resets no zoom.
    */
   private int lastPosition = -1;

   /**
    * Looks for whatever fragment sits in the default container and closes it only if it is a
    * LargeImageFragment; isInstance returns false for null, so an empty container returns false.
    */
   public static boolean dismissExisting(FragmentManager fm) {
      Fragment existing = fm.findFragmentById(R.id.large_image_container);
      if(LargeImageFragment.class.isInstance(existing)) {
         ((LargeImageFragment)existing).close();
         return true;
      } else {
         return false;
      }
   }

   /**
    * A null or empty imageInfos yields a fragment with no arguments, and onCreate then removes
    * that fragment at once. Otherwise the list is copied into a Parcelable array under
    * image_info_array, with the start page under current_index.
    */
   public static LargeImageFragment newInstance(List<ImageInfo> imageInfos, List<ImageInfo> rimageInfos, int currentIndex) {
      LargeImageFragment fragment = new LargeImageFragment();
      if(imageInfos != null && imageInfos.size() != 0) {
         Bundle args = new Bundle();
         ImageInfo[] imageInfoArray = new ImageInfo[imageInfos.size()];
         imageInfos.toArray(imageInfoArray);
         args.putParcelableArray("image_info_array", imageInfoArray);
         args.putInt("current_index", currentIndex);
         fragment.setArguments(args);
         return fragment;
      } else {
         return fragment;
      }
   }

   public void setListener(ShareListener listener) {
      this.listener = listener;
   }

   /**
    * Same as showInContainer using the default large_image_container id, which also lets
    * showInContainer create that container on demand.
    */
   public void show(Activity activity, FragmentManager fm, String localImagePath, Rect sourceRect, boolean showPageNumber, boolean showShareBar) {
      this.showInContainer(activity, fm, R.id.large_image_container, localImagePath, sourceRect, showPageNumber, showShareBar);
   }

   /**
    * Does nothing if the activity is null or finishing, or if fm is null. For the default
    * container id it switches to the activity's support fragment manager and, if no such view
    * exists yet, adds a full-size (-1 = MATCH_PARENT) FrameLayout under android.R.id.content.
    */
   public void showInContainer(Activity activity, FragmentManager fm, int containerId, String localImagePath, Rect sourceRect, boolean showPageNumber, boolean showShareBar) {
      if(activity != null && !activity.isFinishing() && fm != null) {
         if(R.id.large_image_container == containerId) {
            if(activity instanceof FragmentActivity) {
               fm = ((FragmentActivity)activity).getSupportFragmentManager();
            }

            ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
            if(content == null) {
               return;
            }

            if(content.findViewById(containerId) == null) {
               ViewGroup container = new FrameLayout(content.getContext());
               container.setId(containerId);
               container.setFitsSystemWindows(false);
               content.addView(container, new ViewGroup.LayoutParams(-1, -1));
            }
         }

         this.showPageNumber = showPageNumber;
         this.showShareBar = showShareBar;
         int animId = 0;
         File localFile;
         // The transition is kept only when Glide's cache holds a real file for the path.
         // Otherwise both fields are cleared and a fade_in enter animation is used instead. animId
         // stays 0 in the transition case because the slide animation replaces the enter
         // animation.
         if(!TextUtils.isEmpty(localImagePath) && (localFile = GlideImageLoader2.getCachedFile(activity, localImagePath)) != null && localFile.isFile()) {
            this.localImagePath = localImagePath;
            this.sourceRect = sourceRect;
         } else {
            this.localImagePath = null;
            this.sourceRect = null;
            animId = android.R.anim.fade_in;
         }

         // replace uses the class name as the tag; commitAllowingStateLoss lets the commit go
         // through even after the activity has saved its state.
         fm.beginTransaction().setCustomAnimations(animId, android.R.anim.fade_out).replace(containerId, this, this.getClass().getName()).commitAllowingStateLoss();
      }
   }

   /**
    * Only acts while the fragment is added, so a second close call does nothing. The listener is
    * dropped so later share or close taps cannot reach the caller.
    */
   public void close() {
      if(this.isAdded()) {
         this.getFragmentManager().beginTransaction().setCustomAnimations(0, android.R.anim.fade_out).remove(this).commitAllowingStateLoss();
         EventBus.getDefault().post(new LargeImageDialogEvent(false));
         this.listener = null;
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Registers this fragment as the end listener, so onFinished runs when the transition
      // animation ends.
      this.animator = new ImageAnimations(0L, 300L, this);
      Bundle args = this.getArguments();
      if(args != null) {
         this.batchActionManager = new ItemActionManager(this.getContext(), AppData.getInstance());
         this.shareHelper = new ArticleShareHelper((AbsActivity)this.getActivity(), this.eventParamHelper, this.batchActionManager, 204);
         Parcelable[] parcelables = args.getParcelableArray("image_info_array");
         // Falls back to an empty array when the stored array is missing or is not an ImageInfo[]
         // at runtime, so later code never sees null.
         this.imageInfos = ImageInfo[].class.isInstance(parcelables)?(ImageInfo[])parcelables:null;
         if(this.imageInfos == null) {
            this.imageInfos = new ImageInfo[0];
         }

         this.currentIndex = args.getInt("current_index");
         this.imageSaver = new ImageDownloader(this.getContext(), false);
         // show() must set localImagePath before this runs. Otherwise transitionState stays 0 and
         // no transition happens. The open event is posted in both cases.
         if(TextUtils.isEmpty(this.localImagePath)) {
            this.transitionState = 0;
         } else {
            this.transitionState = 1;
         }
      } else {
         // No arguments means nothing to show, so the fragment removes itself with no animations;
         // the open event below is still posted.
         this.getFragmentManager().beginTransaction().setCustomAnimations(0, 0).remove(this).commitAllowingStateLoss();
      }

      EventBus.getDefault().post(new LargeImageDialogEvent(true));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Binds the views, fills the pager and share bar, wires the drag-to-close helper, and starts
      // loading the transition bitmap.
      View layout = inflater.inflate(R.layout.full_image_dlg, container, false);
      this.rootLayout = (LargeImageRootRelativeLayout)layout.findViewById(R.id.full_image_root);
      this.saveButton = layout.findViewById(R.id.save_textview);
      this.pageNumberView = (TextView)layout.findViewById(R.id.page_number);
      this.pager = (SSViewPager)layout.findViewById(R.id.image_pager);
      this.sharePicView = (ImageView)layout.findViewById(R.id.share_pic);
      this.shareContainer = (LinearLayout)layout.findViewById(R.id.share_container);
      this.bottomShareBar = layout.findViewById(R.id.bottom_share_bar_container);
      this.adapter = new ImagePagerAdapter(this.getContext());
      this.adapter.setImages(this.imageInfos);
      this.pager.setAdapter(this.adapter);
      // Called before the page listener is added, so this first selection does not go through
      // onPageChanged; the page counter is set by hand on the next line instead.
      this.pager.setCurrentItem(this.currentIndex, false);
      this.updatePageNumber(this.currentIndex);
      this.populateShareBar();
      // Each later selection updates the counter and may reset the zoom of the page just left.
      this.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
         @Override
         public void onPageSelected(int position) {
            LargeImageFragment.this.onPageChanged(position);
         }
      });
      this.saveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            LargeImageFragment.this.saveImage();
         }
      });
      // Only notifies the listener; it does not close the fragment itself.
      this.sharePicView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(LargeImageFragment.this.listener != null) {
               LargeImageFragment.this.listener.onClose();
            }

         }
      });
      this.backgroundView = layout.findViewById(R.id.bg_view);
      this.transitionView = (SSImageView)layout.findViewById(R.id.transition_view);
      // Usually null on first creation; the drawable is set later by runTransitionAnimation.
      this.transitionView.setImageDrawable(this.transitionDrawable);
      if(this.rootLayout instanceof LargeImageRootRelativeLayout) {
         // Dragging the pager content can dismiss the viewer: onDragClosed closes the fragment,
         // and the pager and background view ids tell the root layout which children to move and
         // fade.
         this.rootLayout.setDraggableLargeImageHelper(new DraggableLargeImageHelper(this.rootLayout));
         this.rootLayout.setContentViewId(this.pager.getId());
         this.rootLayout.setBgViewId(this.backgroundView.getId());
         DraggableLargeImageHelper.DragListener dragListener = new DraggableLargeImageHelper.DragListener() {
            @Override
            public void onDragOpened() {
            }

            @Override
            public void onDragClosed() {
               if(LargeImageFragment.this.isAdded()) {
                  LargeImageFragment.this.close();
                  LargeImageFragment.this.listener = null;
               }

            }

            @Override
            public void onDragAlphaChanged(float alpha) {
               if(LargeImageFragment.this.isAdded()) {
                  ;
               }

            }
         };
         this.rootLayout.setOnDragListener(dragListener);
      }

      // Skips the bitmap load when the context is not an activity or the activity is already
      // destroyed; isDestroyed only exists from API 17, so older versions skip that check.
      if(this.getContext() instanceof Activity && (Build.VERSION.SDK_INT < 17 || !((Activity)this.getContext()).isDestroyed())) {
         // localImagePath may be null here when no transition was requested; that case ends in
         // onError. Results are delivered on the main thread so views can be touched directly.
         GlideImageLoader2.loadBitmap(this.getContext(), this.localImagePath, false).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer() {
            public void onBitmapLoaded(Bitmap bitmap) {
               try {
                  Context context = LargeImageFragment.this.getContext();
                  // A null context means the fragment has detached, so the transition is given up
                  // and state 5 (shown without animation) is recorded.
                  if(context != null) {
                     LargeImageFragment.this.transitionDrawable = new BitmapDrawable(context.getResources(), bitmap);
                     LargeImageFragment.this.transitionState = 2;
                     // When the fragment is not resumed, the state stays 2 so that onStart can
                     // start the transition later.
                     if(LargeImageFragment.this.isResumed()) {
                        LargeImageFragment.this.transitionState = 3;
                        LargeImageFragment.this.startTransition();
                     }
                  } else {
                     LargeImageFragment.this.transitionState = 5;
                     LargeImageFragment.this.setTransitionMode(true);
                  }

               } catch (Exception ex) {
                  Logger.error(LargeImageFragment.TAG, "", ex);
               }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
               // On failure the transition view is emptied and hidden and the pager is shown.
               // State 0 (no transition requested) is left alone; any other state becomes 5.
               LargeImageFragment.this.transitionDrawable = null;
               if(LargeImageFragment.this.transitionView != null) {
                  LargeImageFragment.this.transitionView.setImageDrawable(null);
                  LargeImageFragment.this.transitionView.setVisibility(4);
                  LargeImageFragment.this.setTransitionMode(true);
                  if(LargeImageFragment.this.transitionState != 0) {
                     LargeImageFragment.this.transitionState = 5;
                  }
               }

            }

            @Override
            public void onNext(Object result) {
               // The Observer is raw, so each emitted item is cast to Bitmap here.
               this.onBitmapLoaded((Bitmap)result);
            }
         });
      }

      return layout;
   }

   /**
    * Clears earlier icons first, so calling this again does not duplicate them. At most the first
    * three available actions get an icon.
    */
   private void populateShareBar() {
      this.shareContainer.removeAllViews();
      this.shareChannels = ShareProvider.getInstance().getAvailableActions(Article.createShareProvider(null, "facebook_story", "whatsapp_apk", "bralaro"));
      if(this.shareChannels != null) {
         LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance());

         for(int index = 0; index < this.shareChannels.size() && index < 3; ++index) {
            final ShareAction shareAction = (ShareAction)this.shareChannels.get(index);
            IconFontImageView icon = (IconFontImageView)inflater.inflate(R.layout.picture_share_item, this.shareContainer, false);
            // Actions with a drawable resource get 7dp padding plus their own background; the
            // others are drawn by ShareIconBinder.
            if(shareAction.getIconRes() > 0) {
               int padding = (int)ViewUtils.dpToPx(this.getContext(), 7);
               icon.setPadding(padding, padding, padding, padding);
               icon.setImageResource(shareAction.getIconRes());
               icon.setBackgroundResource(shareAction.getBackgroundRes());
            } else {
               ShareIconBinder.setIcon(icon, shareAction, 14);
            }

            icon.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Clicks are forwarded to the listener together with this fragment's event
                  // params; with no listener set (for example after close) the click does nothing.
                  if(LargeImageFragment.this.listener != null) {
                     LargeImageFragment.this.listener.onShareClick(shareAction, LargeImageFragment.this.getEventParamHelper());
                  }

               }
            });
            this.shareContainer.addView(icon);
         }
      }

   }

   /**
    * With no transition the background and pager show at once. Otherwise the transition view is
    * shown, the background stays hidden until the animation fades it in, and the animation starts
    * here if the bitmap has already loaded (state 2).
    */
   @Override
   public void onStart() {
      super.onStart();
      if(this.transitionState == 0) {
         this.backgroundView.setVisibility(0);
         this.setTransitionMode(true);
      } else {
         this.setTransitionMode(false);
         this.backgroundView.setVisibility(4);
         if(this.transitionState == 2) {
            this.transitionState = 3;
            this.startTransition();
         }
      }

   }

   /**
    * Drops the animation and bitmap and resets transitionState to 0, so when the fragment starts
    * again onStart shows the pager directly instead of replaying the transition.
    */
   @Override
   public void onStop() {
      super.onStop();
      this.transitionView.clearAnimation();
      this.transitionView.setImageDrawable(null);
      this.transitionDrawable = null;
      this.transitionState = 0;
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // CloseEvent carries no data; it only signals that the viewer has left its activity.
      EventBus.getDefault().post(new CloseEvent());
   }

   /**
    * Finds the page view whose holder still shows the previous image and resets it to zoom 1.0.
    * Holders are matched by object identity, so a recycled holder (imageInfo null) or a distinct
    * but equal ImageInfo does not match. Example: going from page 0 to 1 looks up images[0] among
    * the pager's attached children.
    */
   private void onPageChanged(int position) {
      if(this.pager != null) {
         this.updatePageNumber(position);
         int oldPosition = this.lastPosition;
         this.lastPosition = position;
         // Guards both the first call (-1) and a stored position that is no longer inside the
         // adapter.
         if(oldPosition < 0 || oldPosition >= this.adapter.getCount()) {
            return;
         }

         ImageInfo oldInfo = this.adapter.getImage(oldPosition);
         ImageInfo newInfo = this.adapter.getImage(position);
         if(oldInfo == null || newInfo == null) {
            return;
         }

         int childCount = this.pager.getChildCount();
         PageHolder currentHolder = null;

         for(int i = 0; i < childCount; ++i) {
            Object tag = this.pager.getChildAt(i).getTag();
            PageHolder holder = tag instanceof PageHolder ? (PageHolder)tag : null;

            if(holder != null) {
               if(holder.imageInfo == oldInfo) {
                  currentHolder = holder;
               }

            }
         }

         ImageViewTouch imageView;
         // A page with no drawable yet has nothing to reset.
         if(currentHolder != null && (imageView = currentHolder.imageView).getDrawable() != null) {
            imageView.zoomTo(1.0F, 300.0F);
            return;
         }
      }

   }

   /**
    * Converts the zero-based position to a one-based label: position 2 of 5 images gives 3/5. A
    * position outside the list, or an empty list, shows an empty string.
    */
   private void updatePageNumber(int position) {
      if(this.adapter != null && this.pageNumberView != null) {
         int count = this.adapter.getCount();
         position += 1;
         String text = "";
         if(position > 0 && position <= count && count > 0) {
            text = text + position + "/" + count;
         }

         this.pageNumberView.setText(text);
      }
   }

   /**
    * Saving runs only after the account check in runAfterAuth passes. The current page is read
    * when the callback runs, not when the button was tapped.
    */
   private void saveImage() {
      if(this.pager != null) {
         SocialAccountManager.getInstance().runAfterAuth((AppCompatActivity)this.getActivity(), "favourite", new Function0<Unit>() {
            @Override
            public Unit invoke() {
               int position = LargeImageFragment.this.pager.getCurrentItem();
               ImageInfo imageInfo = LargeImageFragment.this.adapter.getImage(position);
               // No image at that position means there is nothing to save.
               if(imageInfo == null) {
                  return Unit.INSTANCE;
               } else {
                  String imageUrl = ImageInfo.getUrlFromImageInfo(imageInfo, false);
                  LargeImageFragment.this.imageSaver.saveImage(LargeImageFragment.this.getActivity(), imageUrl, null);
                  return Unit.INSTANCE;
               }
            }
         });
      }
   }

   /**
    * Can be called from any thread. The progress and key go into message 257 so that handleMessage
    * does the view updates.
    */
   @Override
   public void sendProgress(int progress, String originKey) {
      Message msg = this.handler.obtainMessage(257);
      msg.arg1 = progress;
      msg.obj = originKey;
      this.handler.sendMessage(msg);
   }

   /**
    * Drops the message when the views are not built, the key is missing or the fragment is not
    * added. Progress is clamped to 0..99, so -5 shows 0% and 100 shows 99%.
    */
   @Override
   public void handleMessage(Message msg) {
      if(msg.what == 257) {
         if(this.pager == null || this.adapter == null) {
            return;
         }

         int progress = msg.arg1;
         String originKey = msg.obj instanceof String?(String)msg.obj:null;
         if(originKey == null) {
            return;
         }

         if(!this.isAdded()) {
            return;
         }

         if(progress < 0) {
            progress = 0;
         }

         if(progress >= 100) {
            progress = 99;
         }

         int childCount = this.pager.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            Object tag = this.pager.getChildAt(i).getTag();
            PageHolder holder = tag instanceof PageHolder ? (PageHolder)tag : null;

            // Matches on the local file name set in getPageView, so every attached page for that
            // file is updated, including a neighbouring page that shows the same image.
            if(holder != null && originKey.equals(holder.localPath)) {
               holder.progressView.setProgress(progress);
               holder.progressText.setText(progress + "%");
            }
         }
      }

   }

   /**
    * Used by a page's retry button to restart the load for that page.
    */
   private void loadPageHolder(PageHolder holder) {
      if(this.adapter != null) {
         this.adapter.loadImage(holder);
      }

   }

   /**
    * Calls setEnabled only when the state actually changes.
    */
   private void setViewEnabled(View view, boolean enable) {
      if(view != null && view.isEnabled() != enable) {
         view.setEnabled(enable);
      }

   }

   /**
    * true shows the pager and hides the transition view; false does the reverse and also hides the
    * page counter. The share bar follows showShareBar in both modes. Visibility 0 is VISIBLE and 4
    * is INVISIBLE, so layout space is kept.
    */
   private void setTransitionMode(boolean normal) {
      byte visibility;
      if(normal) {
         this.transitionView.clearAnimation();
         this.transitionView.setVisibility(4);
         this.pager.setVisibility(0);
         this.pageNumberView.setVisibility(this.showPageNumber?0:4);
         visibility = (byte)(this.showShareBar?0:4);
         this.bottomShareBar.setVisibility(visibility);
      } else {
         this.transitionView.clearAnimation();
         this.transitionView.setVisibility(0);
         this.pager.setVisibility(4);
         this.pageNumberView.setVisibility(4);
         visibility = (byte)(this.showShareBar?0:4);
         this.bottomShareBar.setVisibility(visibility);
      }

   }

   /**
    * Runs only from state 3. When the rectangle is empty or the drawable is missing it falls back
    * to the plain view with state 5.
    */
   private void startTransition() {
      if(this.transitionState == 3) {
         if(this.sourceRect != null && this.sourceRect.width() > 0 && this.sourceRect.height() > 0 && this.transitionDrawable != null) {
            // A root width of 0 means layout has not happened yet, so the animation waits for one
            // global layout pass; the listener removes itself so it runs only once. The removal
            // method was renamed at API 16, hence the branch.
            if(this.rootLayout.getWidth() <= 0) {
               ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                     if(Build.VERSION.SDK_INT >= 16) {
                        LargeImageFragment.this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     } else {
                        LargeImageFragment.this.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                     }

                     LargeImageFragment.this.runTransitionAnimation();
                  }
               };
               this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            } else {
               this.runTransitionAnimation();
            }

         } else {
            this.backgroundView.setVisibility(0);
            this.setTransitionMode(true);
            this.transitionState = 5;
         }
      }
   }

   /**
    * Checks again because this can run after a layout pass, when onStop may have cleared the
    * drawable in the meantime.
    */
   private void runTransitionAnimation() {
      if(this.sourceRect != null && this.sourceRect.width() > 0 && this.sourceRect.height() > 0 && this.transitionDrawable != null) {
         this.transitionState = 4;
         Logger.debug(TAG, "animateTransition: " + Thread.currentThread());
         this.backgroundView.setVisibility(0);
         this.setTransitionMode(false);
         // Copies the rectangle so the stored sourceRect is not shifted, then moves it from screen
         // coordinates into the parent's coordinates.
         Rect rect = new Rect(this.sourceRect);
         View parent = (View)this.transitionView.getParent();
         int[] location = new int[2];
         parent.getLocationOnScreen(location);
         rect.offset(-location[0], -location[1]);
         float displayWidth;
         // displayWidth is the drawable's width once fitted inside the parent. Parent 1080x1920: a
         // 2160x1000 image gives 1080; a 500x3840 image gives 500*1920/3840 = 250; a 2160x3840
         // image has equal ratios (0.5 and 0.5), so it takes the else branch and gives 1080; an
         // image smaller in both dimensions keeps its own width.
         if(this.transitionDrawable.getIntrinsicWidth() > parent.getWidth() && this.transitionDrawable.getIntrinsicHeight() <= parent.getHeight()) {
            displayWidth = (float)parent.getWidth();
         } else if(this.transitionDrawable.getIntrinsicWidth() <= parent.getWidth() && this.transitionDrawable.getIntrinsicHeight() > parent.getHeight()) {
            displayWidth = (float)this.transitionDrawable.getIntrinsicWidth() * (float)parent.getHeight() / (float)this.transitionDrawable.getIntrinsicHeight();
         } else if(this.transitionDrawable.getIntrinsicWidth() > parent.getWidth() && this.transitionDrawable.getIntrinsicHeight() > parent.getHeight()) {
            if((float)parent.getWidth() / (float)this.transitionDrawable.getIntrinsicWidth() > (float)parent.getHeight() / (float)this.transitionDrawable.getIntrinsicHeight()) {
               displayWidth = (float)this.transitionDrawable.getIntrinsicWidth() * (float)parent.getHeight() / (float)this.transitionDrawable.getIntrinsicHeight();
            } else {
               displayWidth = (float)parent.getWidth();
            }
         } else {
            displayWidth = (float)this.transitionDrawable.getIntrinsicWidth();
         }

         float startX = (float)rect.left;
         float startY = (float)rect.top;
         // Rectangle 270 wide with displayWidth 1080 gives startScale 0.25, and targetScale is
         // 1080/1080 = 1.
         float startScale = (float)rect.width() / displayWidth;
         // The rectangle's height at full parent width, which is used to centre the image
         // vertically: a 270x180 rectangle in a 1080x1920 parent gives 720, so endY = (1920-720)/2
         // = 600.
         float displayHeight = (float)rect.height() * (float)parent.getWidth() / (float)rect.width();
         float endY = ((float)parent.getHeight() - displayHeight) / 2.0F;
         float targetScale = (float)parent.getWidth() / displayWidth;
         this.transitionView.setImageDrawable(this.transitionDrawable);
         // Layer type 2 is LAYER_TYPE_HARDWARE for both animated views; onFinished sets them back
         // to 0 (none).
         this.transitionView.setLayerType(2, null);
         this.backgroundView.setLayerType(2, null);
         // Moves from the rectangle's corner to x 0 and y endY while scaling from startScale to
         // targetScale, while the background fades from 0 to 1.
         AnimationSet scaleAnim = this.animator.createSlideAnimation(startScale, targetScale, startX, 0.0F, startY, endY);
         Animation fadeAnim = this.animator.createFadeAnimation(0.0F, 1.0F);
         this.transitionView.clearAnimation();
         this.transitionView.startAnimation(scaleAnim);
         this.backgroundView.clearAnimation();
         this.backgroundView.startAnimation(fadeAnim);
      } else {
         this.backgroundView.setVisibility(0);
         this.setTransitionMode(true);
         this.transitionState = 5;
      }
   }

   @Override
   public void onFinished() {
      this.transitionView.post(new Runnable() {
         @Override
         public void run() {
            LargeImageFragment.this.transitionView.setLayerType(0, null);
            LargeImageFragment.this.backgroundView.setLayerType(0, null);
            LargeImageFragment.this.transitionView.setVisibility(4);
            LargeImageFragment.this.pager.setVisibility(0);
            LargeImageFragment.this.pageNumberView.setVisibility(LargeImageFragment.this.showPageNumber?0:4);
         }
      });
   }

   /**
    * Page views are pooled: destroyItem pushes a view to the front of recycledViews, and
    * instantiateItem reuses the front one, so the most recently destroyed view is reused first.
    */
   private class ImagePagerAdapter extends PagerAdapter {
      final LinkedList<View> recycledViews = new LinkedList<>();
      LayoutInflater inflater;
      final List<ImageInfo> images = new ArrayList<>();

      public ImagePagerAdapter(Context context) {
         this.inflater = LayoutInflater.from(context);
      }

      void setImages(ImageInfo[] infos) {
         this.images.clear();
         if(infos != null) {
            Collections.addAll(this.images, infos);
         }

         this.notifyDataSetChanged();
      }

      public ImageInfo getImage(int index) {
         return index >= 0 && index < this.images.size()?(ImageInfo)this.images.get(index):null;
      }

      @Override
      public int getItemPosition(Object object) {
         return this.images.isEmpty()?-2:super.getItemPosition(object);
      }

      @Override
      public int getCount() {
         return this.images.size();
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         View convertView = this.recycledViews.size() > 0?(View)this.recycledViews.removeFirst():null;
         View v = this.getPageView(position, convertView, container);
         container.addView(v);
         return v;
      }

      /**
       * The removed view is cleared through recycle so it no longer points at its old image.
       */
      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         if(object != null) {
            View pageView = (View)object;
            container.removeView(pageView);
            this.recycledViews.addFirst(pageView);
            this.recycle(pageView);
         }
      }

      /**
       * A new view is inflated and bound with fitWidth true; a reused view already carries its
       * PageHolder tag. localPath becomes the image saver's file name for mKey, or null when there
       * is no key, and handleMessage matches progress against it.
       */
      private View getPageView(int position, View view, ViewGroup parent) {
         PageHolder holder;
         if(view == null) {
            holder = new PageHolder();
            view = this.inflater.inflate(R.layout.full_image_page, parent, false);
            holder.bind(view, true);
            view.setTag(holder);
         } else {
            holder = (PageHolder)view.getTag();
         }

         // Uses get rather than getImage, so position must be inside the list, which ViewPager
         // ensures for pages it asks for.
         ImageInfo info = (ImageInfo)this.images.get(position);
         holder.loaded = false;
         holder.imageInfo = info;
         String originKey = null;
         if(info.mKey != null) {
            originKey = LargeImageFragment.this.imageSaver.toDatFileName(info.mKey);
         }

         holder.localPath = originKey;
         this.loadImage(holder);
         return view;
      }

      /**
       * Clears the image and key from the holder so late callbacks and progress messages no longer
       * match this view.
       */
      void recycle(View view) {
         if(view != null) {
            Object tag = view.getTag();
            PageHolder holder = tag instanceof PageHolder ? (PageHolder)tag : null;

            if(holder != null) {
               holder.imageInfo = null;
               holder.localPath = null;
               holder.imageView.clear();
            }
         }
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         return view == object;
      }

      /**
       * Hides the image until the load finishes and disables the shared save button meanwhile.
       * Images with neither a remote nor a local URI just hide the spinner and show nothing.
       */
      void loadImage(final PageHolder holder) {
         holder.imageView.setVisibility(8);
         if(holder.imageInfo != null && (holder.imageInfo.mUri != null || holder.imageInfo.mLocalUri != null)) {
            holder.progressView.setVisibility(0);
            holder.progressView.setProgress(0.0F);
            holder.progressText.setVisibility(0);
            holder.progressText.setText("");
            holder.retryButton.setVisibility(8);
            LargeImageFragment.this.setViewEnabled(LargeImageFragment.this.saveButton, false);
            final String url = ImageInfo.getUrlFromImageInfo(holder.imageInfo, false);
            GlideImageLoader2.loadInto(BaseApplication.getInstance(), url, holder.imageView, new GlideImageLoader2.ImageLoadCallback() {
               @Override
               public void onFailed() {
                  ImagePagerAdapter.this.showLoadState(holder, false);
                  Logger.debug(LargeImageFragment.TAG, "onImageLoaded");
               }

               @Override
               public void onLoaded(int width, int height) {
                  // The holder may have been rebound to another page before this callback fired,
                  // so the result is applied only if it still maps to the same URL.
                  if(url.equals(ImageInfo.getUrlFromImageInfo(holder.imageInfo, false))) {
                     ImagePagerAdapter.this.showLoadState(holder, true);
                     Logger.debug(LargeImageFragment.TAG, "onAfterLoad");
                     // Save stays hidden (4) for images that already have a local URI and shows
                     // (0) otherwise.
                     ViewUtils.setVisibilitySafely(LargeImageFragment.this.saveButton, TextUtils.isEmpty(holder.imageInfo.mLocalUri)?0:4);
                  }

               }
            });
         } else {
            holder.progressView.setVisibility(8);
         }

      }

      /**
       * Ignored once the fragment is no longer added. The save button is one view shared by all
       * pages, so the page whose load finishes last decides its state. On failure the image goes
       * (8 = GONE), the retry button appears and a toast is shown.
       */
      void showLoadState(PageHolder holder, boolean successed) {
         if(holder != null && LargeImageFragment.this.isAdded()) {
            holder.progressView.setVisibility(8);
            holder.progressText.setVisibility(8);
            if(!successed) {
               ViewUtils.setVisibilitySafely(LargeImageFragment.this.saveButton, 8);
               holder.imageView.setVisibility(8);
               LargeImageFragment.this.setViewEnabled(LargeImageFragment.this.saveButton, false);
               ViewUtils.setVisibilitySafely(holder.retryButton, 0);
               ToastUtil.show(R.string.image_loaded_failure, 0);
            } else {
               ViewUtils.setVisibilitySafely(LargeImageFragment.this.saveButton, 0);
               holder.imageView.setVisibility(0);
               LargeImageFragment.this.setViewEnabled(LargeImageFragment.this.saveButton, true);
            }

         }
      }
   }

   /**
    * onShareClick comes from the share icons; onClose comes from the share_pic view.
    */
   public interface ShareListener {
      void onShareClick(ShareAction shareAction, EventParams position);

      void onClose();
   }

   public static class CloseEvent {
   }

   /**
    * Per-page view references plus the image currently bound to the page; the holder is stored as
    * the page view's tag and found again through it.
    */
   private class PageHolder {
      ImageViewTouch imageView;
      SSImageView gifView;
      CircularProgressView progressView;
      TextView progressText;
      View retryButton;
      ImageInfo imageInfo;
      String localPath;
      boolean loaded;

      private PageHolder() {
         this.loaded = false;
      }

      /**
       * Attaches the GIF view to the touch image view, uses a software layer (type 1) for the
       * image, and hides retry and progress at first. A single tap closes the viewer, a double tap
       * only logs, and retry reloads this same holder.
       */
      void bind(View parent, boolean fitWidth) {
         this.progressView = (CircularProgressView)parent.findViewById(R.id.progress);
         this.progressText = (TextView)parent.findViewById(R.id.progress_text);
         this.retryButton = parent.findViewById(R.id.retry);
         ViewUtils.setVisibilitySafely(this.retryButton, 8);
         this.imageView = (ImageViewTouch)parent.findViewById(R.id.full_image);
         this.gifView = (SSImageView)parent.findViewById(R.id.full_gif_image);
         this.imageView.gifView = this.gifView;
         if(fitWidth) {
            this.imageView.setFitToWidth(true);
         }

         ViewCompat.setLayerType(this.imageView, 1, null);
         this.progressView.setVisibility(8);
         this.imageView.setMyOnClickListener(LargeImageFragment.this.closeClickListener);
         this.imageView.setDoubleTapListener(new ImageViewTouch.DoubleTapListener() {
            @Override
            public void onDoubleTap() {
               Log.d("devuser", "double taptap");
            }
         });
         this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               LargeImageFragment.this.loadPageHolder(PageHolder.this);
            }
         });
      }
   }
}
