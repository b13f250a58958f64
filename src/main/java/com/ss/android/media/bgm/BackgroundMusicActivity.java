/*
 * Screen for choosing background music. A BgmController loads music collections, and each
 * collection becomes a ViewPager tab backed by its own BgmListFragment. A search swaps the pager
 * for one search-result BgmListFragment until the text is cleared. Picking a track checks a
 * permission, then asks the controller to download it while a progress dialog shows. A successful
 * download returns the track as the activity result. Controller callbacks (BgmListener) drive all
 * loading, error and download UI, and the lifecycle methods pause, resume and unbind the
 * controller.
 */
package com.ss.android.media.bgm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.article.ugc.UgcManager;
import com.ss.android.article.ugc.event.UgcMusicListener;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.media.R;
import com.ss.android.media.bgm.model.CollectionInfo;
import com.ss.android.media.bgm.model.MusicInfo;
import com.ss.android.media.util.DrawableUtils;
import com.ss.android.media.video.MusicChooserHelper;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.DialogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the controller's listener and as the click handler for the search and clear buttons, so
 * every result and tap comes back through this one object.
 */
public class BackgroundMusicActivity extends AppCompatActivity implements View.OnClickListener, BgmController.BgmListener {

    private EditText mSearchInput;
    private TextView mSearchButton;
    private View mClearButton;
    private ViewPager mCollectionPager;
    private TabLayout mCollectionTabs;
    private CollectionPagerAdapter mPagerAdapter;
    private BgmController mController;

    /**
     * Backing list for the pager adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same list object.
     */
    private ArrayList<CollectionInfo> mCollections = new ArrayList<>();
    /**
     * Caches one fragment per collection id so getItem can reuse it and getItemPosition can map a
     * fragment back to its current index; entries are added but never removed here.
     */
    private ArrayMap<Long, BgmListFragment> mFragmentsByCollectionId = new ArrayMap<>();
    /**
     * True from a non-blank search until resetSearch runs; it decides which fields the
     * choose-result analytics event carries.
     */
    private boolean mSearching;

    private View mListFragmentContainer;
    private CircularProgressView mLoadingView;

    private ProgressDialog mProgressDialog;
    /**
     * Kept up to date by the adapter's setPrimaryItem, so it always holds the page the user is
     * looking at.
     */
    private int currentPosition;
    /**
     * The search-result fragment and the transaction that added it are kept together; later
     * searches and hides reuse both instead of adding a second fragment.
     */
    private BgmListFragment mListFragment;
    private FragmentTransaction mFragmentTransaction;

    private TextView mNoResultHint;
    /**
     * Set in onPause only when pauseDownloads reported that something was paused, so onResume
     * resumes only in that case.
     */
    private boolean mPausedDownloading;
    /**
     * Holds the track picked just before the user was sent to the app's settings screen, so the
     * download can start when they come back.
     */
    private MusicInfo mPendingMusic;

    protected void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);

        // Failure to set the background colour is swallowed so it cannot stop the screen from
        // being created.
        try {
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.status_bar_color));
        } catch (Throwable t) {
            // ignore
        }

        setContentView(R.layout.background_music_activity);

        initSearchBar();

        mCollectionPager = (ViewPager) findViewById(R.id.bgm_collections);
        mPagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());
        mCollectionPager.setAdapter(mPagerAdapter);

        mNoResultHint = (TextView) findViewById(R.id.no_result_hint);
        mListFragmentContainer = findViewById(R.id.bgm_list_fragment);

        mCollectionTabs = (TabLayout) findViewById(R.id.bgm_collection_tabs);
        // The adapter has no collections yet, so the tabs stay empty until onCollectionsLoaded
        // fills mCollections.
        mCollectionTabs.setupWithViewPager(mCollectionPager);
        mCollectionPager.setCurrentItem(0);

        mLoadingView = (CircularProgressView) findViewById(R.id.bgm_loading);

        // Loading is asynchronous; the spinner shown below stays up until onCollectionsLoaded or
        // onCollectionsError hides it.
        mController = new BgmController(getApplicationContext(), this);
        mController.load();

        showLoading(true);
    }

    //*********************** 搜索栏初始化 *********************************
    private void initSearchBar() {
        mSearchInput = (EditText) findViewById(R.id.bgm_search);
        mSearchInput.setCompoundDrawablesWithIntrinsicBounds(
                DrawableUtils.createSearchIcon(this, R.color.heise3, 14.0F), null, null, null);

        // Acts only while the field is empty. On gaining focus it removes the search icon and hint
        // and shows the search button; on losing focus it restores them. With text in the field,
        // focus changes leave everything as it is.
        mSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("BackgroundMusicActivity", "onFocusChange: in listener");
                if (TextUtils.isEmpty(mSearchInput.getText())) {
                    if (hasFocus) {
                        Log.d("BackgroundMusicActivity", "onFocusChange: in focus");
                        mSearchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        mSearchInput.setHint("");
                        ViewUtils.setVisibility(mSearchButton, View.VISIBLE);
                    } else {
                        Log.d("BackgroundMusicActivity", "onFocusChange: leave focus");
                        mSearchInput.setCompoundDrawablesWithIntrinsicBounds(

                                DrawableUtils.createSearchIcon(BackgroundMusicActivity.this, R.color.heise3, 14.0F), null, null, null);
                        mSearchInput.setHint(R.string.bgm_search_music);
                        ViewUtils.setVisibility(mSearchButton, View.GONE);
                    }
                }
            }
        });

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, by typing or through the clear button, drops back to the
                // collection pager.
                if (TextUtils.isEmpty(s)) {
                    resetSearch();
                    ViewUtils.setVisibility(mClearButton, View.GONE);
                } else {
                    ViewUtils.setVisibility(mClearButton, View.VISIBLE);
                }
            }
        });
        // Any editor action, whatever its actionId, starts a search, and returning true consumes
        // the event.
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchMusic();
                return true;
            }
        });

        mSearchButton = (TextView) findViewById(R.id.bgm_search_button);
        mSearchButton.setOnClickListener(this);
        mClearButton = findViewById(R.id.bgm_search_cancel);
        mClearButton.setOnClickListener(this);
    }

    private void showLoading(boolean show) {
        ViewUtils.setVisibility(mLoadingView, show ? View.VISIBLE : View.GONE);
    }

    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        mController.release();
        super.onBackPressed();
    }

    /**
     * A keyword that is empty after trimming does nothing, so spaces alone never start a search or
     * hide the pager.
     */
    private void searchMusic() {
        final String keyword = mSearchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            mSearchInput.clearFocus();
            hideKeyboard();
            mSearching = true;
            reportSearch(keyword);
            // The first search creates the fragment with is_searching set and commits the replace;
            // later searches only call show on the stored transaction.
            if (mListFragment != null && mFragmentTransaction != null) {
                mFragmentTransaction.show(mListFragment);
            } else {
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mListFragment = new BgmListFragment();
                Bundle args = new Bundle();
                args.putBoolean("is_searching", true);
                mListFragment.setArguments(args);
                mFragmentTransaction.replace(R.id.bgm_list_fragment, mListFragment);
                mFragmentTransaction.show(mListFragment).commitAllowingStateLoss();
            }
            ViewUtils.setVisibility(mListFragmentContainer, View.VISIBLE);

            ViewUtils.setVisibility(mCollectionTabs, View.GONE);
            ViewUtils.setVisibility(mCollectionPager, View.GONE);
            // The spinner appears only when search returns true; the results then arrive in
            // onMusicListLoaded or onMusicListError.
            if (mController.search(keyword, true)) {
                showLoading(true);
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
        }
    }

    public void refreshCollections() {
        mController.refresh();
    }

    /**
     * Restores the pager view and clears mSearching, so later choose events are reported as coming
     * from the collection list.
     */
    private void resetSearch() {
        mSearchInput.clearFocus();
        hideKeyboard();
        ViewUtils.setVisibility(mCollectionTabs, View.VISIBLE);
        ViewUtils.setVisibility(mCollectionPager, View.VISIBLE);

        hideSearchResults();
        ViewUtils.setVisibility(mNoResultHint, View.GONE);
        mSearching = false;
    }

    private void hideSearchResults() {
        if (mFragmentTransaction != null && mListFragment != null) {
            mFragmentTransaction.hide(mListFragment);
        }
        ViewUtils.setVisibility(mListFragmentContainer, View.GONE);
    }

    @Override
    public void onCollectionsLoaded(ArrayList<CollectionInfo> collections) {
        showLoading(false);
        if (collections != null) {
            mCollections.clear();
            mCollections.addAll(collections);
            mPagerAdapter.notifyDataSetChanged();
            adjustTabPadding(mCollectionTabs);
            ViewUtils.setVisibility(findViewById(R.id.bgm_collection_tabs_divider), View.VISIBLE);
        }
    }

    @Override
    public void onCollectionsError(Throwable e) {
        showLoading(false);
    }

    @Override
    public void onMusicListLoaded(boolean isSearchResult, ArrayList<MusicInfo> musics) {
        showLoading(false);
        if (isSearchResult && (musics == null || musics.size() == 0)) {
            hideSearchResults();
            ViewUtils.setVisibility(mNoResultHint, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(mNoResultHint, View.GONE);
            mListFragment.setMusicList(isSearchResult, musics);
        }
    }

    @Override
    public void onMusicListError(Throwable error) {
        showLoading(false);
        hideSearchResults();
        ViewUtils.setVisibility(mNoResultHint, View.VISIBLE);
    }


    @Override
    public void onDownloadStart(MusicInfo musicInfo) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            mProgressDialog.setMessage(getString(R.string.downloading));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.show();
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mController.cancelDownload();
            }
        });
    }

    @Override
    public void onDownloadResult(MusicInfo musicInfo, int statusCode) {
        DialogUtils.dismissDialog(mProgressDialog);
        // 1: success, 2: failure, 3: cancelled
        switch (statusCode) {
            case 1:
                finishWithMusic(musicInfo);
                break;
            case 2:
                ToastUtil.showToast(R.string.ss_error_api_error, Toast.LENGTH_SHORT);
                reportChooseResult(musicInfo.title, "fail");
                break;
            case 3:
                reportChooseResult(musicInfo.title, "cancel");
                break;
        }

    }

    /**
     * The result intent carries the title, local file path and duration in milliseconds. The
     * controller is released only after finish has been called.
     */
    private void finishWithMusic(MusicInfo musicInfo) {
        DialogUtils.dismissDialog(mProgressDialog);
        reportChooseResult(musicInfo.title, "success");
        Intent intent = MusicChooserHelper.getInstance().buildResult(musicInfo.title, musicInfo.getFilePath(),
                musicInfo.getDurationMs());
        setResult(RESULT_OK, intent);
        finish();
        mController.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Downloads resume only if onPause actually paused some, and the flag is cleared so a
        // later resume does not repeat it.
        if (mPausedDownloading) {
            mController.pauseDownloads(false);
            mPausedDownloading = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPausedDownloading = mController.pauseDownloads(true);
    }

    @Override
    protected void onStop() {
        // Unbind errors are caught and logged so onStop always completes.
        super.onStop();
        try {
            mController.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchButton) {
            searchMusic();
        } else if (v == mClearButton) {
            mSearchInput.setText("");
        }
    }

    // Shrinks each tab to its text width via reflection on the TabLayout internals
    private void adjustTabPadding(TabLayout tabLayout) {
        if (tabLayout != null) {
            try {
                Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
                field.setAccessible(true);
                LinearLayout tabStrip = (LinearLayout) field.get(tabLayout);
                int padding = (int) ViewUtils.dpToPx(tabLayout.getContext(), 10.0F);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);

                    Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                    textViewField.setAccessible(true);
                    TextView textView = (TextView) textViewField.get(tabView);

                    tabView.setPadding(0, 0, 0, 0);

                    int width = textView.getWidth();

                    if (width == 0) {
                        textView.measure(0, 0);
                        width = textView.getMeasuredWidth();
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    params.leftMargin = padding;
                    params.rightMargin = padding;
                    tabView.setLayoutParams(params);

                    tabView.invalidate();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With the permission already held, the download starts at once. Otherwise a grant starts it,
     * and the settings button stores the track and opens this app's details page with request code
     * 100. Denial and the other button do nothing.
     */
    private void chooseMusic(final MusicInfo musicInfo) {
        if (!PermissionHelper.hasPermissions(5)) {
            PermissionHelper.requestPermissions(this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            mController.startDownload(musicInfo);
                        }

                        @Override
                        public void onDenied(List<String> permanentlyDenied) {

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPendingMusic = musicInfo;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 100);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    },
                    new int[]{
                            5
                    });
        } else {
            mController.startDownload(musicInfo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionManager so the callback passed in chooseMusic can run.
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the settings page, the permission is checked again and the stored track
        // is downloaded only if it is now granted.
        if (requestCode == 100) {
            if (PermissionHelper.hasPermissions(5)) {
                if (mPendingMusic != null) {
                    mController.startDownload(mPendingMusic);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Public entry for a track selection, routed through the permission check in chooseMusic.
     */
    public void onMusicSelected(final MusicInfo info) {
        chooseMusic(info);
    }

    /**
     * Sends nothing when no music listener is registered. music_class is the title of the current
     * pager page and is added only outside search, while choose_from names the list the track came
     * from.
     */
    private void reportChooseResult(String musicName, String result) {
        UgcMusicListener listener = UgcManager.getInstance().getMusicListener();
        if (listener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("music_name", musicName);
            if (!mSearching && mPagerAdapter != null) {
                map.put("music_class", mPagerAdapter.getPageTitle(currentPosition));
            }
            map.put("result", result);
            map.put("choose_from", mSearching ? "search_result_list" : "music_choose_list");

            listener.logEvent("ugc_music_choose_result", map);
        }
    }

    /**
     * Logs the trimmed keyword whenever a search starts, but only when a music listener is
     * registered.
     */
    private void reportSearch(String query) {
        UgcMusicListener listener = UgcManager.getInstance().getMusicListener();
        if (listener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("search_query", query);

            listener.logEvent("ugc_music_search_click", map);
        }
    }

    /**
     * Pages mirror mCollections, and getItemId returns the collection id, which
     * FragmentPagerAdapter uses to tag each page's fragment.
     */
    class CollectionPagerAdapter extends FragmentPagerAdapter {

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CollectionInfo collection = mCollections.get(position);
            BgmListFragment fragment = mFragmentsByCollectionId.get(collection.id);
            if (fragment == null) {
                fragment = new BgmListFragment();
                Bundle args = new Bundle();
                args.putLong("collection_id", collection.id);
                fragment.setArguments(args);
                mFragmentsByCollectionId.put(collection.id, fragment);
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentPosition = position;
        }

        @Override
        public int getCount() {
            return mCollections.size();
        }

        @Override
        public long getItemId(int position) {
            return mCollections.get(position).id;
        }

        @Override
        public int getItemPosition(Object object) {
            for (int i = 0; i < mCollections.size(); i++) {
                if (mFragmentsByCollectionId.get(mCollections.get(i).id) == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CollectionInfo collection = mCollections.get(position);
            return collection.name;
        }

    }
}
