/*
 * Shows a swipeable feed of cached and downloaded cells over the system lock screen, with a clock,
 * and finishes when the user unlocks, opens a cell, gets a phone call or another lock screen takes
 * over. onCreate sets up the window, the data, the views, the presenters and the listeners in that
 * order, then restores the last feed from the database. Paging near the end asks CellLoader for
 * more cells, and its callbacks append them to the adapter. The loadingMore flag keeps at most one
 * network load in flight. A dislike gesture and the pager's idle callback share pendingCell and
 * swipingAway to remove a card after the pager has scrolled past it. Vertical drags are handled by
 * SwipeView callbacks, which either restore the layout or fade it out and finish.
 */
package com.ss.android.lockscreen.activity.lock;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.viewpager.widget.ViewPager;

import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.launch.CellLauncher;
import com.ss.android.lockscreen.activity.lock.cell.ArticleCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.HigherArticleCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.HigherLoadingCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.HigherVideoCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.LoadingCellHolder;
import com.ss.android.lockscreen.activity.lock.feed.FeedCellTable;
import com.ss.android.lockscreen.analytics.ScreenEvents;
import com.ss.android.lockscreen.database.DatabaseManager;
import com.ss.android.lockscreen.http.data.CellKey;
import com.ss.android.lockscreen.http.data.FeedResponse;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.mvp.guide.GuideContract;
import com.ss.android.lockscreen.mvp.guide.GuideLeadPresenter;
import com.ss.android.lockscreen.mvp.setting.SettingContract;
import com.ss.android.lockscreen.mvp.setting.model.SettingModelImpl;
import com.ss.android.lockscreen.mvp.setting.presenter.SettingPresenter;
import com.ss.android.lockscreen.mvp.setting.view.SettingLeadView;
import com.ss.android.lockscreen.settings.LockScreenSettings;
import com.ss.android.lockscreen.utils.FingerprintHelper;
import com.ss.android.lockscreen.utils.LocaleUtils;
import com.ss.android.lockscreen.utils.LogUtils;
import com.ss.android.lockscreen.utils.PowerUtils;
import com.ss.android.lockscreen.utils.ViewUtils;
import com.ss.android.lockscreen.views.SwipeView;
import com.ss.android.lockscreen.views.TransformViewPager;
import com.ss.android.lockscreen.views.VerticalSwipeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the view for both the guide presenter and the setting dialog, and it is the
 * callback target for the cell loader and the pager adapter, so every presenter and loader result
 * lands on this one instance.
 */
public class LockScreenActivity extends AbsActivity
	implements View.OnClickListener,
	CellLoader.LoadCallback,
	CellPagerAdapter.CellListener,
	GuideContract.View2, SettingContract.DialogCallback {

	/**
	 * Tag passed to LogUtils by the fingerprint callbacks.
	 */
	private final static String TAG = "LockScreenActivity";
	/**
	 * Main-thread handler given to the time receiver registration, so tick and timezone broadcasts
	 * are delivered on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Public static flag that is true between onStart and onStop of the most recent instance, so
	 * code outside this class can read it without a reference to the activity.
	 */
	public static boolean started = false;
	/**
	 * Set to true in initData and back to false in onDestroy. It stays false when onCreate bails
	 * out early.
	 */
	public static boolean instanceAlive = false;
	/**
	 * Guards registerFinishReceiver so finishReceiver is registered at most once, and lets
	 * onDestroy unregister it only when it was registered.
	 */
	public boolean receiverRegistered = false;//注册标记

	private ViewGroup rootLayout;

	private TransformViewPager feedViewPager;
	private SwipeView swipeView;

	private View datetimeRoot;
	private TextView timeText;
	private TextView dateText;
	private TextView weekText;
	private ImageView logoImage;

	private View swipeTip;
	private View swipeTipDislike;

	/**
	 * Created in initData before bindViews attaches it to the pager, so the order of those two
	 * calls matters.
	 */
	private CellPagerAdapter adapter;
	/**
	 * Network loader whose results come back through onLoaded and onLoadFailed, each of which
	 * clears loadingMore.
	 */
	private CellLoader feedLoader;
	/**
	 * True from the start of a network load until onLoaded or onLoadFailed. preloadIfNeeded and
	 * loadScreenCells check it so they do not start a second request.
	 */
	private boolean loadingMore;

	private Calendar calendar;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat weekFormat;

	/**
	 * Half the display height in pixels. onVerticalRelease compares the release velocity against
	 * it when the swipe view reports no unlock.
	 */
	private int halfScreenHeight;
	/**
	 * Drag distance in pixels over which the swipe view fades from fully opaque to transparent. A
	 * drag of 250 gives an alpha of 0.5.
	 */
	private int slideRange;
	/**
	 * Minimum absolute fling velocity, read from a dimension resource, that finishes the activity
	 * when the swipe view reports an unlock.
	 */
	private int flingDistance;
	/**
	 * Length in milliseconds of the restore and fade-out animations.
	 */
	private long animDuration;
	/**
	 * Set in each onResume. onPause uses it to report how many whole seconds the lock screen
	 * stayed in front.
	 */
	private long lastResumeTime;

	private CellKey unlockConfig;


	/**
	 * True while a disliked card is animating away. LockPageTransformer reads it to shift pages on
	 * the left, and the pager's idle callback clears it.
	 */
	private boolean swipingAway = false;
	/**
	 * The disliked cell waiting to be removed. It is set when the shrink animation ends and
	 * removed from the adapter once the pager stops scrolling.
	 */
	private ScreenCell pendingCell = null;

	/**
	 * Closes the lock screen as soon as a call rings or is answered, so it does not cover the call
	 * screen. Other call states are ignored.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING: // 手机响铃状态
					finish();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 通话状态
					finish();
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	/**
	 * Stays null unless READ_PHONE_STATE was granted when the listeners were set up, and
	 * unbindPhoneListener sets it back to null.
	 */
	private TelephonyManager telephonyManager;

	/**
	 * Replaced through setPresenter or attachPresenter. onResume calls showGuide on it, so it must
	 * be set before the first resume.
	 */
	private GuideContract.Presenter presenter;
	private SettingLeadView settingLeadView;
	private SettingPresenter settingPresenter;

	@Override
	public void setPresenter(GuideContract.Presenter presenter) {
		attachPresenter(presenter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are set before super.onCreate so the window can appear over the
		// keyguard and draw behind the system bars from its first frame. Below KitKat the decor
		// view only receives the GONE value, and from KitKat the flags hide the navigation bar in
		// sticky immersive mode.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(uiFlags);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				//状态栏颜色
				window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
			}
		}
		// The locale is applied right after super.onCreate and before the layout is inflated
		// below, so inflated text and the date formats built in initData use the app locale.
		super.onCreate(savedInstanceState);
		LocaleUtils.applyLocale(LockScreenActivity.this);
		// getCloseCardType is called only to test that the settings can be read. If it or the layout
		// inflation throws, the activity finishes and returns before any receiver, listener or
		// presenter is set up. The later lifecycle methods run on a partly built activity in that
		// case.
		try {
			LockScreenSettings.getAppSettings().getCloseCardType();
			setContentView(R.layout.lockscreen_activity_lockscreen);
		} catch (Exception e) {
			if (!isFinishing()) {
				finish();
			}
			return;
		}
		// Registers this activity as the manager's foreground context before any receiver or view
		// is set up.
		LockScreenManager.getInstance().setForegroundContext(LockScreenActivity.this);
		registerFinishReceiver();
		// The order of these calls is required: initData creates the adapter that bindViews
		// installs, bindViews finds the settingLeadView that initSettingPresenter needs, and the
		// swipe listeners and the database load both use the bound pager and views.
		initData();
		bindViews();
		initSettingPresenter();
		setupSwipeListeners();
		loadScreenCells();

	}


	/**
	 * Sets the gesture thresholds, the loader, the adapter and the clock formats. When the host
	 * reports debug mode, the date uses a spelled-out month pattern; otherwise it uses a numeric
	 * pattern with literal month and day characters.
	 */
	private void initData() {
		halfScreenHeight = getResources().getDisplayMetrics().heightPixels / 2;
		slideRange = 500;
		flingDistance = getResources().getDimensionPixelOffset(R.dimen.locker_fling_to_unlock_distance);
		animDuration = 300;
		feedLoader = new CellLoader(this);
		unlockConfig = LockScreenSettings.getAppSettings().getOpenApiToken();
		instanceAlive = true;

		// The adapter reports cell clicks and dislikes back to this activity through the
		// CellListener interface.
		adapter = new CellPagerAdapter(LockScreenActivity.this);
		adapter.setCellListener(LockScreenActivity.this);

		LockScreenHost.HostDelegate hostDelegate = LockScreenManager.getInstance().getHostDelegate();
		timeFormat = new SimpleDateFormat("HH:mm", LocaleUtils.getAppLocale());
		if (hostDelegate != null && hostDelegate.isDebug()) {
			dateFormat = new SimpleDateFormat("MMMM d", LocaleUtils.getAppLocale());
		} else {
			dateFormat = new SimpleDateFormat("M月d日", LocaleUtils.getAppLocale());
		}

		weekFormat = new SimpleDateFormat("EEEE",LocaleUtils.getAppLocale());
		// A null zone id makes the calendar use the device default zone. The timezone receiver
		// later replaces it with the broadcast zone.
		updateTimeZone(null);

		handleIntent(getIntent());
	}

	private void bindViews() {
		rootLayout = (ViewGroup) findViewById(R.id.layout_root);

		swipeView = (SwipeView) findViewById(R.id.layout_container_root);

		feedViewPager = (TransformViewPager) findViewById(R.id.lockscreen_feed_view_pager);

		datetimeRoot = findViewById(R.id.layout_datetime_root);
		timeText = (TextView) findViewById(R.id.txt_time);

		dateText = (TextView) findViewById(R.id.txt_date);

		weekText = (TextView) findViewById(R.id.txt_week);

		swipeTipDislike = findViewById(R.id.swipe_tip_dislike);
		swipeTip = findViewById(R.id.swipe_tip);

		settingLeadView = (SettingLeadView) findView(R.id.img_locker_setting);

		logoImage = (ImageView) findViewById(R.id.lockscreen_logo);

		applyLogo();

		// Keeps three pages on each side attached, so neighbouring cards exist for the scale and
		// mask effect of the page transformer.
		feedViewPager.setOffscreenPageLimit(3);
		feedViewPager.setAdapter(adapter);
		feedViewPager.setPageTransformer(false, new LockPageTransformer());
		// After each data change the current pages are transformed again on the next frame.
		// Without this, newly bound pages would show without scale or mask until the user scrolls.
		adapter.setDataListener(new CellPagerAdapter.DataListener() {
			@Override
			public void onDataChanged() {
				feedViewPager.post(new Runnable() {
					@Override
					public void run() {
						if (feedViewPager != null) {
							feedViewPager.transformPages(feedViewPager.getCurrentItem(), 0, 0);
						}
					}
				});
			}
		});
	}

	/**
	 * Shows the logo only when the host delegate exists and reports debug mode, using the value
	 * the delegate returns. A failure while setting the image is ignored and the logo stays as
	 * laid out.
	 */
	private void applyLogo() {
		LockScreenHost.HostDelegate hostDelegate = LockScreenManager.getInstance().getHostDelegate();
		if (hostDelegate == null || !hostDelegate.isDebug()) {
			return;
		}
		if (hostDelegate.getVersionCode() > 0) {
			try {
				logoImage.setImageResource(hostDelegate.getVersionCode());
				logoImage.setVisibility(View.VISIBLE);
			} catch (Throwable ignore) {
			}
		}
	}

	/**
	 * Wires vertical drags to a parallax fade, page changes to preloading and analytics, and the
	 * phone listener when the permission is already granted.
	 */
	private void setupSwipeListeners() {

		swipeView.setSwipeViewVerticalListener(new VerticalSwipeListener() {
			@Override
			public void onVerticalDrag(boolean settled, int top, boolean toUp) {
				// Fades the swipe view as it is dragged up, clamped to 0..1. For example, top 600
				// gives 1 - 600/500 = -0.2, which is clamped to 0.
				float alpha = 1 - (float) (top) / slideRange;
				swipeView.setAlpha((float) (alpha >= 1f ? 1 : (alpha <= 0 ? 0 : alpha)));
				// Negative tops are treated as zero, so dragging down never moves the layers. Each
				// layer moves by a different multiple of a quarter of the drag: top 250 moves the
				// swipe view and tips by 62, the pager by 124 and the clock by 186 pixels.
				int recalculatedTop = top < 0 ? 0 : top;
				swipeView.setTranslationY(-recalculatedTop / 4);
				swipeTip.setTranslationY(-recalculatedTop / 4);
				swipeTipDislike.setTranslationY(-recalculatedTop / 4);
				feedViewPager.setTranslationY(-recalculatedTop / 4 * 2);
				datetimeRoot.setTranslationY(-recalculatedTop / 4 * 3);
			}

			// Taps are ignored. When the swipe view reports no unlock, a release faster than half
			// the screen height in pixels still finishes. When it reports an unlock, only a fling
			// of at least flingDistance finishes. Every other case animates the layers back.
			@Override
			public void onVerticalRelease(boolean unlocked, boolean flingAction, float velocity, boolean isTap) {
				if (isTap) {
					return;
				}
				if (!unlocked) {
					float absDy = Math.abs(velocity);
					if (absDy <= halfScreenHeight) {
						restoreSlide();
					} else {
						unlockAndFinish();
					}
				} else {
					if (flingAction && Math.abs(velocity) >= flingDistance) {
						unlockAndFinish();
					} else {
						restoreSlide();
					}
				}
			}
		});
		// Tracks the previous page to tell the swipe direction and to skip repeated selections of
		// the same page.
		feedViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			private int lastPosition = 0;


			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				// When the pager settles, the pending disliked cell is removed. The pager then
				// jumps without animation to the index removeCell returns, a fake drag reapplies
				// the transformer, and loading more is checked for that index. An index of -1
				// means nothing was removed and the page stays as it is.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					swipingAway = false;
					// once scrolling settles, drop the disliked cell and stay on the page that replaced it
					int index = adapter.removeCell(pendingCell);
					if (index != -1) {
						feedViewPager.setCurrentItem(index, false);
						primeFakeDrag();
						preloadIfNeeded(index);
					}
				}
			}

			// Selecting a page may start a network load, reports the swipe direction and a show
			// event, and stores the cell's group id. The next launch uses that group id to find
			// where the user stopped reading.
			@Override
			public void onPageSelected(int position) {
				preloadIfNeeded(position);
				ScreenCell cell = adapter.getCell(position);
				if (lastPosition != position && cell != null) {
					// Jumps made by onNewIntent are not reported as user swipes. The flag stays
					// set until the next onResume.
					if (!isFromNewIntent) {
						ScreenEvents
							.reportPictureClick(cell, lastPosition < position ? "switch_right" : "switch_left");
						ScreenEvents.reportShow(cell);
					}
					LockScreenSettings.getAppSettings().setLastReadGroupId(cell.groupId);
					lastPosition = position;
				}
			}
		});
		// The call listener is registered only when READ_PHONE_STATE is already granted. Without
		// the permission, incoming calls do not close the lock screen.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
			== PackageManager.PERMISSION_GRANTED) {
			telephonyManager = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				try {
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				} catch (Exception ignore) {
				}
			}
		}

	}

	/**
	 * The setting presenter must be started before the guide presenter is built, because the guide
	 * presenter takes it as a dependency.
	 */
	private void initSettingPresenter() {
		settingPresenter = new SettingPresenter(LockScreenActivity.this, settingLeadView,
			new SettingModelImpl(LockScreenActivity.this),
			LockScreenActivity.this);
		settingPresenter.start();
		presenter = new GuideLeadPresenter(LockScreenActivity.this, LockScreenActivity.this, settingPresenter);
		presenter.start();
	}

	/**
	 * A successful fingerprint fades out the screen and finishes. Errors, failures and help
	 * messages are only logged.
	 */
	private FingerprintHelper.AuthCallback authCallback = new FingerprintHelper.AuthCallback() {
		@Override
		public void onAuthError(int errorCode, CharSequence errString) {
			LogUtils.info(TAG, "onAuthenticationError " + errString);
		}

		@Override
		public void onAuthFailed() {
			LogUtils.info(TAG, "onAuthenticationFailed");
		}

		@Override
		public void onAuthHelp(int helpMsgId, CharSequence helpString) {
			LogUtils.info(TAG, "onAuthenticationHelp");
		}

		@Override
		public void onAuthResult(FingerprintManagerCompat.AuthenticationResult result) {
			LogUtils.info(TAG, "onAuthenticationSucceeded");
			slideOutAndFinish();
		}
	};

	/**
	 * Runs on every resume, so fingerprint authentication is requested again each time the lock
	 * screen returns to the front.
	 */
	private void registerAuthCallback(){
		FingerprintHelper.getInstance().authenticate(this, authCallback);
	}

	/**
	 * Set by onNewIntent and cleared in onResume. While it is set, onPageSelected skips its
	 * analytics.
	 */
	private boolean isFromNewIntent = false;

	private void handleIntent(Intent intent) {

	}

	/**
	 * A repeat launch of the running activity moves the feed forward one page without animation
	 * and publishes that cell in ScreenCell.sInstance. Nothing happens with one cell or fewer.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (feedViewPager != null && adapter != null && adapter.getCellCount() > 1) {
			isFromNewIntent = true;
			feedViewPager.setCurrentItem(feedViewPager.getCurrentItem() + 1, false);
			ScreenCell.sInstance = adapter.getCell(feedViewPager.getCurrentItem());
		}
	}

	/**
	 * Restores the cached feed around the last read cell, or starts a network load when nothing
	 * usable is cached, then rewrites the table with just the cells kept.
	 */
	private void loadScreenCells() {
		DatabaseManager.getInstance()
			.queryRowsAsync(this, new FeedCellTable(), new DatabaseManager.QueryCallback<ScreenCell>() {
				@Override
				public void onResult(List<ScreenCell> rows) {
					// With 10 cached rows and the last read cell at index 6, the before list holds
					// indices 2..6 and the after list holds 7..9. The after list is filled only if
					// the feed was refreshed in the last 24 hours.
					List<ScreenCell> beforeCells = filterBeforeCurrent(rows);
					List<ScreenCell> afterCells = filterAfterCurrent(rows);
					List<ScreenCell> allCells = new ArrayList<ScreenCell>();
					allCells.addAll(beforeCells);
					allCells.addAll(afterCells);

					// appendCells gets true here in the same argument where onLoaded passes
					// response.hasMore.
					if (allCells.size() > 0) {
						adapter.appendCells(allCells, true);
						primeFakeDrag();
						int setItem;
						// The pager starts on the first cell after the last read one. In the
						// example above, the before list has 5 cells, so setItem is 5. If no cell
						// follows, setItem is 4, which shows the last read cell again.
						if (afterCells.size() > 0) {
							setItem = beforeCells.size();
						} else {
							setItem = beforeCells.size() - 1;
						}
						feedViewPager.setCurrentItem(setItem, false);
						LockScreenSettings.getAppSettings().setLastReadGroupId(allCells.get(setItem).groupId);
						preloadIfNeeded(setItem);
					} else {
						// An empty result falls back to the network loader, unless a load is
						// already running.
						if (!loadingMore) {
							loadingMore = true;
							feedLoader.loadCells(getApplicationContext());
						}
					}
					// The table is replaced by exactly the cells kept, so older cells before the
					// window and stale cells after it are dropped. An empty result clears the
					// table.
					DatabaseManager.getInstance().deleteRows(LockScreenActivity.this, new FeedCellTable());
					DatabaseManager.getInstance()
						.insertRows(LockScreenActivity.this, new FeedCellTable(), allCells);
				}
			});
	}

	/**
	 * Returns the last read cell and up to four cells before it, in database order. Little videos
	 * are removed when they are not supported.
	 */
	private List<ScreenCell> filterBeforeCurrent(List<ScreenCell> cellsFromDatabase) {
		List<ScreenCell> screenCells = new ArrayList<ScreenCell>();
		if (cellsFromDatabase != null && cellsFromDatabase.size() > 0) {
			//从缓存中找
			int currentIndex = 0;
			long groupId = LockScreenSettings.getAppSettings().getLastReadGroupId();
			// If no row matches the stored group id, the loop ends with currentIndex on the last
			// row, so the window ends at the newest cached cell.
			for (int i = 0; i < cellsFromDatabase.size(); i++) {
				currentIndex = i;
				if (cellsFromDatabase.get(i).groupId == groupId) {
					break;
				}
			}
			if (currentIndex == cellsFromDatabase.size()) {
				currentIndex = cellsFromDatabase.size() - 1;
			}
			// currentIndex 6 gives indices 2..6, and currentIndex 2 is clamped to start at 0,
			// giving 0..2.
			int cacheBeforeCount = 4;
			int currentRemoveIndex;
			if (currentIndex >= cacheBeforeCount) {
				currentRemoveIndex = currentIndex - cacheBeforeCount;
			} else {
				currentRemoveIndex = 0;
			}

			for (int i = currentRemoveIndex; i <= currentIndex; i++) {
				screenCells.add(cellsFromDatabase.get(i));
			}
			if (!LockScreenSettings.getAppSettings().isLittleVideoSupported()) {
				screenCells = removeVideos(screenCells);
			}
		}
		return screenCells;
	}

	/**
	 * Returns the cells after the last read one, using the same index search as
	 * filterBeforeCurrent. When the last refresh is older than 24 hours (86,400,000 ms), the list
	 * stays empty, so only cells already seen are restored.
	 */
	private List<ScreenCell> filterAfterCurrent(List<ScreenCell> cellsFromDatabase) {
		List<ScreenCell> screenCells = new ArrayList<ScreenCell>();
		if (cellsFromDatabase != null && cellsFromDatabase.size() > 0) {
			//从缓存中找
			int currentIndex = 0;
			long groupId = LockScreenSettings.getAppSettings().getLastReadGroupId();
			for (int i = 0; i < cellsFromDatabase.size(); i++) {
				currentIndex = i;
				if (cellsFromDatabase.get(i).groupId == groupId) {
					break;
				}
			}
			if (currentIndex == cellsFromDatabase.size()) {
				currentIndex = cellsFromDatabase.size() - 1;
			}

			if (LockScreenSettings.getAppSettings().getFeedLastRefreshTime() > System.currentTimeMillis() - 24 * 60 * 60 * 1000) {
				for (int i = currentIndex + 1; i < cellsFromDatabase.size(); i++) {
					screenCells.add(cellsFromDatabase.get(i));
				}
			}

			if (!LockScreenSettings.getAppSettings().isLittleVideoSupported()) {
				screenCells = removeVideos(screenCells);
			}
		}
		return screenCells;
	}

	/**
	 * Builds a new list holding every cell whose type is not LittleVideo, keeping their order.
	 */
	private List<ScreenCell> removeVideos(List<ScreenCell> screenCells) {
		List<ScreenCell> templist = new ArrayList<ScreenCell>();
		if (screenCells != null || screenCells.size() > 0) {
			for (int i = 0; i < screenCells.size(); i++) {
				if (screenCells.get(i).type != ScreenCell.Type.LittleVideo) {
					templist.add(screenCells.get(i));
				}
			}
		}
		return templist;
	}

	/**
	 * Starts a network load once the user is within the last five pages. With 20 pages, positions
	 * 15 and above trigger it, and loadingMore stops a second request while one is running.
	 */
	private void preloadIfNeeded(int position) {
		if (position < (adapter.getCount() - 5)) {
			return;
		}

		if (!loadingMore && adapter != null) {
			loadingMore = true;
			feedLoader.loadCells(getApplicationContext());
		}
	}

	/**
	 * Hides the navigation bar again. onResume and onPause both call it, because the system can
	 * show the bar again after the window loses focus.
	 */
	private void hideSystemUi() {
		if (rootLayout != null) {
			rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * Opens the tapped cell through CellLauncher, then finishes and makes the root transparent at
	 * once, so the lock screen does not stay visible behind the opened content.
	 */
	@Override
	public void onCellClick(View cellView, ScreenCell cell) {
		if (cell == null) {
			return;
		}
		CellLauncher.openCell(LockScreenActivity.this, cell);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("itemId", cell.itemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finishIfNotFinishing();
		if (rootLayout != null) {
			rootLayout.setAlpha(0);
		}
	}

	/**
	 * After a 500 ms delay the card shrinks and fades over 200 ms. The pager then scrolls to the
	 * next page, and the card is removed only when the scroll goes idle, so the adapter does not
	 * change in the middle of a scroll.
	 */
	@Override
	public void onCellDislike(View cellView, final ScreenCell cell) {
		if (cell == null || adapter == null) {
			return;
		}
		swipingAway = true;
		hideSwipeTip();
		cellView.animate()
			.alpha(0)
			.scaleX(0)
			.scaleY(0)
			.setDuration(200)
			.setStartDelay(500)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The cell may already be gone from the adapter by the time the animation
					// ends. Then nothing is scrolled or deleted.
					int index = adapter.indexOfCell(cell);
					if (index != -1) {
						pendingCell = cell;
						feedViewPager.setCurrentItem(index + 1, true);
						// Deletes the first cached row with the disliked group id and rewrites the
						// table, so the cell does not come back on the next launch.
						DatabaseManager.getInstance()
							.queryRowsAsync(LockScreenActivity.this, new FeedCellTable(),
								new DatabaseManager.QueryCallback<ScreenCell>() {
									@Override
									public void onResult(List<ScreenCell> rows) {
										for (int i = 0; i < rows.size(); i++) {
											if (rows.get(i).groupId == cell.groupId) {
												rows.remove(i);
												break;
											}
										}
										DatabaseManager.getInstance()
											.deleteRows(LockScreenActivity.this, new FeedCellTable());
										DatabaseManager.getInstance()
											.insertRows(LockScreenActivity.this, new FeedCellTable(), rows);
									}
								});
					}
				}
			})
			.start();
	}

	/**
	 * Resets the dislike tip to fully visible, then fades it out over one second, leaving it at
	 * alpha 0.
	 */
	private void hideSwipeTip() {
		swipeTipDislike.setAlpha(1f);
		swipeTipDislike.animate()
			.alpha(0f)
			.setDuration(1000l)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					swipeTipDislike.setAlpha(0f);
				}
			});
	}

	/**
	 * Calling finish again while the activity is already finishing is avoided, because several
	 * animation and broadcast paths can end here.
	 */
	private void finishIfNotFinishing() {
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Fades the root layout out over animDuration and finishes when the fade ends. It is used
	 * after fingerprint success, after the setting dialog is dismissed, and when the guide closes.
	 */
	private void slideOutAndFinish() {
		rootLayout.animate()
			.setDuration(animDuration)
			.alpha(0)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					finishIfNotFinishing();
				}
			})
			.start();
	}

	/**
	 * Forwards results to the setting presenter. onCreate creates that presenter only after
	 * setContentView succeeds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		settingPresenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
	}

	/**
	 * Each resume re-hides the navigation bar, starts the clock receiver and refreshes the time,
	 * reapplies the page transformer, restarts fingerprint auth and records the resume time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideSystemUi();
		registerTimeReceiver();
		refreshTime();
		primeFakeDrag();
		registerAuthCallback();
		lastResumeTime = System.currentTimeMillis();
		if (isFromNewIntent) {
			isFromNewIntent = false;
		}
		// Asks the guide presenter to decide whether its guide should be shown on this resume.
		presenter.showGuide();
		// Broadcasts this app's package name so lock screens of other packages finish.
		// finishReceiver in this activity ignores the broadcast because the package names match.
		try {
			Intent sendBroadIntent = new Intent();
			sendBroadIntent.setAction("finish_other_tt_lockscreen_activity");
			sendBroadIntent.putExtra("show_package_name", getPackageName());
			sendBroadcast(sendBroadIntent);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onBackPressed() {
		//禁止back键
	}

	/**
	 * Stops clock updates while the activity is in the background and reports the time in front in
	 * whole seconds.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logInfo("LockScreenActivity onPause");
		unregisterTimeReceiver();
		hideSystemUi();
		long cur = System.currentTimeMillis();
		// Integer division truncates: a visit of 90,500 ms reports 90, and visits under one second
		// report nothing.
		long duration = (cur - lastResumeTime) / 1000;
		if (lastResumeTime > 0 && duration > 0) {
			LockScreenHost.EventListener listener = LockScreenManager.getInstance().getEventListener();
			if (listener != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("duration", String.valueOf(duration));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onEvent("lockscreen_duration", jsonObject);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	/**
	 * Clears the adapter's listener so the adapter no longer calls back into the destroyed
	 * activity. It also unregisters the finish receiver and the phone listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.setCellListener(null);
		}
		if (receiverRegistered) {
			try {
				unregisterReceiver(finishReceiver);
				receiverRegistered = false;
			} catch (Exception ignored) {
			}
		}
		unbindPhoneListener();
		instanceAlive = false;
	}

	/**
	 * Stops listening for calls and drops both references, so later calls do nothing.
	 * Unregistering is skipped if the permission has been revoked since.
	 */
	private void unbindPhoneListener() {
		//解绑,关闭监听
		if (phoneStateListener != null && telephonyManager != null) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
				try {
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				} catch (Exception ignore) {
				}
			}
			phoneStateListener = null;
			telephonyManager = null;
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Updates the clock each minute through the system time tick, and also when the time or the
	 * timezone changes. Callbacks run on mainHandler.
	 */
	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeZoneReceiver, filter, null, mainHandler);
	}

	/**
	 * Registered once in onCreate and unregistered only in onDestroy, so the activity can be
	 * finished by another package's lock screen even while paused.
	 */
	private void registerFinishReceiver() {
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("finish_other_tt_lockscreen_activity");
			registerReceiver(finishReceiver, intentFilter);
			receiverRegistered = true;
		}
	}

	private void unregisterTimeReceiver() {
		try {
			unregisterReceiver(timeZoneReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null id means the device default timezone.
	 */
	private void updateTimeZone(String timeZoneId) {
		if (timeZoneId != null) {
			calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
		} else {
			calendar = Calendar.getInstance();
		}
	}

	/**
	 * Formats the current time into the three clock views. Each view is skipped if it was not
	 * found in the layout.
	 */
	private void refreshTime() {
		long curnetTime = System.currentTimeMillis();
		calendar.setTimeInMillis(curnetTime);
		if (timeText != null) {
			timeText.setText(timeFormat.format(calendar.getTime()));
		}
		if (dateText != null) {
			dateText.setText(dateFormat.format(calendar.getTime()));
		}
		if (weekText != null) {
			weekText.setText(weekFormat.format(calendar.getTime()));
		}

	}

	/**
	 * Every accepted broadcast refreshes the clock. A timezone change first rebuilds the calendar
	 * from the "time-zone" extra.
	 */
	private final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				String tz = intent.getStringExtra("time-zone");
				updateTimeZone(tz);
			}
			refreshTime();
		}
	};

	//结束当前activity广播
	public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		// Finishes only when the broadcast came from a different package. The broadcast this
		// activity sends from onResume carries its own package name, so it does not close itself.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), "finish_other_tt_lockscreen_activity")) {
				String packageName = intent.getStringExtra("show_package_name");
				if (!TextUtils.equals(packageName, getPackageName()) && !LockScreenActivity.this.isFinishing()) {
					finish();
				}
			}
		}
	};

	/**
	 * Clears the in-flight flag first, so a failed or empty response still allows the next
	 * preload. Only a non-empty cell list is appended.
	 */
	@Override
	public void onLoaded(FeedResponse response) {
		loadingMore = false;
		if (adapter != null && response != null && response.cells != null && response.cells.size() > 0) {
			adapter.appendCells(response.cells, response.hasMore);
		}
	}

	@Override
	public void onLoadFailed() {
		loadingMore = false;
	}

	/**
	 * Scales and masks pages by their offset from the center. The center page is full size with no
	 * mask, and pages one or more positions away are 80% size with a 0.8 mask.
	 */
	public class LockPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {

			// While a card is being disliked, pages between -2 and -1 are shifted right by -(1 +
			// position) page widths. At -1.5 that is half a width and at -2 a full width, so the
			// page two to the left is drawn where the next page would normally be.
			if (position <= -1 && position >= -2 && swipingAway) {
				page.setTranslationX(-(1 + position) * page.getWidth());
			} else {
				page.setTranslationX(0f);
			}
			// Pages on the left scale toward a pivot near their right edge, and pages on the right
			// toward a pivot near their left edge. The inset is 48dp, or 100dp when the close card
			// type is 2.
			if (LockScreenSettings.getAppSettings().getCloseCardType() != 2) {
				page.setPivotX(position <= 0 ? page.getWidth() - ViewUtils.dpToPx(page.getContext(), 48)
					: ViewUtils.dpToPx(page.getContext(), 48));
			} else {
				page.setPivotX(position <= 0 ? page.getWidth() - ViewUtils.dpToPx(page.getContext(), 100)
					: ViewUtils.dpToPx(page.getContext(), 100));
			}
			page.setPivotY(page.getHeight() / 2);
			float scale = 0.8f;
			float alpha = 0.8f;
			// pages within one step of the center scale up and fade their mask
			if (position > -1 && position < 1) {
				// At position 0.5 the scale is 0.9 and the mask alpha is 0.4.
				scale = 1 - Math.abs(position) * 0.2f;
				alpha = 0.8f * Math.abs(position);
			}
			page.setScaleX(scale);
			page.setScaleY(scale);
			// The cell holder is read from the page tag, and its mask view gets the alpha. Page
			// views whose tag is none of the five holder types are only scaled.
			Object holder = page.getTag();
			if (holder instanceof HigherArticleCellHolder) {
				View blackMask = ((HigherArticleCellHolder) holder).maskView;
				if (blackMask != null) {
					blackMask.setAlpha(alpha);
				}
			}
			if (holder instanceof ArticleCellHolder) {
				View blackMask = ((ArticleCellHolder) holder).maskView;
				if (blackMask != null) {
					blackMask.setAlpha(alpha);
				}
			}
			if (holder instanceof LoadingCellHolder) {
				View blackMask = ((LoadingCellHolder) holder).maskView;
				if (blackMask != null) {
					blackMask.setAlpha(alpha);
				}
			}
			if (holder instanceof HigherLoadingCellHolder) {
				View blackMask = ((HigherLoadingCellHolder) holder).maskView;
				if (blackMask != null) {
					blackMask.setAlpha(alpha);
				}
			}
			if (holder instanceof HigherVideoCellHolder) {
				View blackMask = ((HigherVideoCellHolder) holder).maskView;
				if (blackMask != null) {
					blackMask.setAlpha(alpha);
				}
			}
		}
	}

	// nudges the pager by one pixel so the page transformer is applied to the current pages
	private void primeFakeDrag() {
		// The listener removes itself on its first call, so the nudge happens once per call.
		// Returning false skips that one draw pass, and the next frame shows the transformed
		// pages.
		feedViewPager.getViewTreeObserver()
			.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					feedViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
					if (adapter != null && adapter.getCellCount() > 0 && feedViewPager != null) {
						try {
							if (feedViewPager.beginFakeDrag()) {
								feedViewPager.fakeDragBy(1);
								feedViewPager.endFakeDrag();
							}
						} catch (Exception e) {
						}
					}
					return false;
				}
			});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private TextView settingTipText;

	private View guideHintText;
	private View guideBottomLayout;
	private Button ensureButton;
	private Button cancelButton;

	/**
	 * Lets the host react to the settings tap, reports a config click on the current cell, then
	 * finishes and hides the root at once.
	 */
	@Override
	public void handleSettingButtonOnClick(View v) {
		LockScreenHost.HostDelegate hostDelegate = LockScreenManager.getInstance().getHostDelegate();
		if (hostDelegate != null) {
			hostDelegate.onActivityReady(this);
		}
		ScreenEvents.reportPictureClick(adapter.getCell(feedViewPager.getCurrentItem()), "config");
		finishIfNotFinishing();
		if (rootLayout != null) {
			rootLayout.setAlpha(0);
		}
	}

	/**
	 * Closing the setting dialog also closes the lock screen.
	 */
	@Override
	public void onDismiss() {
		slideOutAndFinish();
	}

	public void attachPresenter(GuideContract.Presenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Looks up the guide views and wires the confirm and cancel buttons to the presenter. The
	 * visibility setters below use these fields, which stay null until this method has run.
	 */
	@Override
	public void dismissGuide() {
		guideHintText = (View) findView(R.id.show_guide_hint_tv);
		guideBottomLayout = (View) findView(R.id.show_guide_bottom_layout);
		ensureButton = (Button) findView(R.id.show_guide_bottom_ensure_bt);
		cancelButton = (Button) findView(R.id.show_guide_bottom_cancel_bt);
		settingTipText = (TextView) findView(R.id.close_setting_tip);
		//设置背景透明度
		settingTipText.getBackground().setAlpha(100);
		// Confirm enables the lock screen through the presenter, and cancel disables it.
		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.enableLock();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.disableLock();
			}
		});
	}

	/**
	 * Toggles the guide hint text.
	 */
	@Override
	public void setKeepButtonVisible(boolean visible) {
		ViewUtils.setVisible(guideHintText, visible);
	}

	@Override
	public void setEnsureButtonVisible(boolean visible) {
		ViewUtils.setVisible(guideBottomLayout, visible);
	}

	/**
	 * Toggles the clock block.
	 */
	@Override
	public void setPrimaryVisible(boolean visible) {
		ViewUtils.setVisible(datetimeRoot, visible);
	}

	@Override
	public void setSecondaryVisible(boolean visible) {
		ViewUtils.setVisible(swipeTip, visible);
	}

	@Override
	public void setGuideVisible(boolean visible) {
		showSettingTip(visible);
	}

	@Override
	public void closeGuide() {
		slideOutAndFinish();
	}

	/**
	 * Shows the close-setting tip only while the screen is on and the show count is below the
	 * stored maximum. Each display counts once: with a maximum of 3 and a count of 2, the tip
	 * shows and the count becomes 3, after which it stays hidden.
	 */
	private void showSettingTip(boolean show) {
		if (!show) {
			ViewUtils.setVisible(settingTipText, false);
			return;
		}
		boolean screenOn = PowerUtils.isScreenOn(getApplicationContext());
		int content = LockScreenSettings.getAppSettings().getCloseSettingTipMaxTimes();
		int times = LockScreenSettings.getAppSettings().getCloseSettingTipShowTimes();
		if (!screenOn || times >= content) {
			return;
		}
		// The tip stays for 5 seconds, then fades over one second. It is then hidden and its alpha
		// reset to 1, so the next display starts fully visible.
		ViewUtils.setVisible(settingTipText, true);
		settingTipText.setAlpha(1f);
		settingTipText.animate()
			.alpha(0f)
			.setDuration(1000L)
			.setStartDelay(5000)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					ViewUtils.setVisible(settingTipText, false);
					settingTipText.setAlpha(1f);
				}
			});
		LockScreenSettings.getAppSettings().setCloseSettingTipShowTimes(times + 1);
	}

	/**
	 * Animates every dragged layer back to its resting position, and the swipe view back to full
	 * opacity. The swipe view's page is reset when the clock animation ends, which is why only
	 * that last animation has a listener.
	 */
	private void restoreSlide() {
		if (swipeView != null) {
			swipeView.animate()
				.setDuration(animDuration)
				.translationY(0f)
				.alpha(1)
				.start();
		}
		if (swipeTip != null) {
			swipeTip.animate()
				.setDuration(animDuration)
				.translationY(0f)
				.start();
		}
		if (swipeTipDislike != null) {
			swipeTipDislike.animate()
				.setDuration(animDuration)
				.translationY(0f)
				.start();
		}
		if (feedViewPager != null) {
			feedViewPager.animate()
				.setDuration(animDuration)
				.translationY(0f)
				.start();
		}
		if (datetimeRoot != null) {
			datetimeRoot.animate()
				.setDuration(animDuration)
				.translationY(0f)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						swipeView.resetPage();
					}
				})
				.start();
		}
	}

	/**
	 * Fades the root out, then finishes, resets the swipe view and reports which cell was showing
	 * when the user unlocked.
	 */
	private void unlockAndFinish() {
		rootLayout.animate()
			.setDuration(animDuration)
			.alpha(0)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					finishIfNotFinishing();
					swipeView.resetPage();
					ScreenCell cell = adapter.getCell(feedViewPager.getCurrentItem());
					if (cell != null) {
						LockScreenHost.EventListener listener = LockScreenManager.getInstance().getEventListener();
						if (listener != null) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("action", "unlock_success");
								jsonObject.put("group_id", String.valueOf(cell.groupId));
								jsonObject.put("item_id", String.valueOf(cell.itemId));
								// A LittleVideo cell is reported as little_video. Any other cell
								// is reported as video or article, depending on its hasVideo flag.
								if (cell.type == ScreenCell.Type.LittleVideo) {
									jsonObject.put("group_type", "little_video");
								} else {
									jsonObject.put("group_type", cell.hasVideo ? "video" : "article");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							listener.onEvent("lockscreen_picture", jsonObject);
						}
					}
				}
			})
			.start();
	}
}
