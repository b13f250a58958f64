package com.ss.android.media.bgm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.media.bgm.model.CollectionInfo;
import com.ss.android.media.bgm.model.MusicInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the background-music catalogue (collections, a collection's tracks, search) from the
 * app's API and downloads a chosen track into the cache; results go to the listener on the main
 * thread.
 */
public class BgmController {

    /**
     * Status codes passed to onDownloadResult.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAILED = 2;
    public static final int DOWNLOAD_CANCELED = 3;

    public interface BgmListener {
        void onCollectionsLoaded(ArrayList<CollectionInfo> collections);

        void onCollectionsError(Throwable e);

        void onMusicListLoaded(boolean isSearchResult, ArrayList<MusicInfo> musics);

        void onMusicListError(Throwable error);

        void onDownloadStart(MusicInfo musicInfo);

        void onDownloadResult(MusicInfo musicInfo, int statusCode);
    }

    /**
     * One pool shared by every controller. A cached pool gives each waiting task an idle or new
     * thread, so a load, a search and a download can run at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final because release swaps in NO_LISTENER, so results posted after release reach no
     * screen.
     */
    private BgmListener listener;
    /**
     * These flags are volatile because the main thread writes them and the download loop reads
     * them on a worker thread.
     */
    private volatile boolean downloadCanceled;
    private volatile boolean downloadPaused;
    private volatile boolean downloading;
    /**
     * Keyword of the search in flight. It is cleared on the main thread when that search's result
     * or error is delivered.
     */
    private String searchingKeyword;

    public BgmController(Context context, BgmListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Parsing runs on a worker thread. Any exception, including a message other than "success",
     * goes to onCollectionsError.
     */
    public void load() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray data = data(ArticleApiClient.getInstance().fetchUgcBgmCollections(new HashMap<String, Object>()));
                    final ArrayList<CollectionInfo> collections = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        collections.add(CollectionInfo.fromJson(data.getJSONObject(i)));
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCollectionsLoaded(collections);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCollectionsError(e);
                        }
                    });
                }
            }
        });
    }

    public void refresh() {
        load();
    }

    /** Starts a search; false when the same search is already running. */
    public boolean search(final String keyword, final boolean fromStart) {
        // keyword must not be null. Only the search still in flight counts as a repeat; the same
        // keyword searches again once its result has arrived.
        if (keyword.equals(searchingKeyword)) {
            return false;
        }
        searchingKeyword = keyword;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("keyword", keyword);
                // Always the first page.
                params.put("offset", 0);
                try {
                    final ArrayList<MusicInfo> musics = parseMusics(ArticleApiClient.getInstance().searchUgcBgmList(params));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the callback so the listener can start the same
                            // search again from inside it.
                            searchingKeyword = null;
                            listener.onMusicListLoaded(true, musics);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            searchingKeyword = null;
                            listener.onMusicListError(e);
                        }
                    });
                }
            }
        });
        return true;
    }

    /** The tracks of one collection, read on the calling (worker) thread. */
    public static ArrayList<MusicInfo> loadCollection(long collectionId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("collection_id", collectionId);
        return parseMusics(ArticleApiClient.getInstance().fetchUgcBgmListByCollection(params));
    }

    /**
     * Throws when the response is not JSON or its message is not "success". A missing data array
     * gives an empty list.
     */
    static ArrayList<MusicInfo> parseMusics(String response) throws Exception {
        JSONArray data = data(response);
        ArrayList<MusicInfo> musics = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            musics.add(MusicInfo.fromJson(data.getJSONObject(i)));
        }
        return musics;
    }

    /**
     * The response carries {"message": ..., "data": [...]}. Any message but "success" is thrown as
     * an error. A missing or non-array data becomes an empty array, so callers need no null check.
     */
    private static JSONArray data(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        if (!"success".equals(json.optString("message"))) {
            throw new Exception("music api: " + json.optString("message"));
        }
        JSONArray data = json.optJSONArray("data");
        return data != null ? data : new JSONArray();
    }

    public void startDownload(final MusicInfo musicInfo) {
        // One download at a time. A call while one runs is ignored and gets no callback.
        if (downloading) {
            return;
        }
        // Set before the task is queued, so a quick second call is refused.
        downloading = true;
        // Clears a cancel left from an earlier download. The pause flag is kept.
        downloadCanceled = false;
        // Called on the calling thread, before the worker starts.
        listener.onDownloadStart(musicInfo);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getCacheDir(), "bgm");
                dir.mkdirs();
                // Named by track id, so an existing file is a finished earlier download and is
                // reused.
                File file = new File(dir, musicInfo.id + ".mp3");
                // Data goes to .part and is renamed only when complete, so the exists() check
                // never takes a half-written file.
                File part = new File(dir, musicInfo.id + ".part");
                int status;
                try {
                    status = file.exists() ? DOWNLOAD_SUCCESS : download(musicInfo.downloadUrl, part, file);
                } catch (Exception e) {
                    status = DOWNLOAD_FAILED;
                }
                // Runs on every outcome. After a successful rename nothing is left here; after a
                // failure or cancel the partial data is removed.
                part.delete();
                if (status == DOWNLOAD_SUCCESS) {
                    // Set before posting, so the listener sees the path in onDownloadResult.
                    musicInfo.setFilePath(file.getAbsolutePath());
                }
                final int result = status;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared just before the callback, so the listener may start another
                        // download from onDownloadResult.
                        downloading = false;
                        listener.onDownloadResult(musicInfo, result);
                    }
                });
            }
        });
    }

    /**
     * Streams url into part, then renames it to file. A non-200 response or a failed rename gives
     * DOWNLOAD_FAILED, and a cancel gives DOWNLOAD_CANCELED. I/O errors are thrown.
     */
    private int download(String url, File part, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return DOWNLOAD_FAILED;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // A pause is checked after each read of up to 8192 bytes and polls every 100
                    // ms. A cancel also ends the wait.
                    while (downloadPaused && !downloadCanceled) {
                        Thread.sleep(100);
                    }
                    if (downloadCanceled) {
                        return DOWNLOAD_CANCELED;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // Renamed only after both streams are closed.
            return part.renameTo(file) ? DOWNLOAD_SUCCESS : DOWNLOAD_FAILED;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Takes effect at the next chunk read. A cancel with no download running is reset by the next
     * startDownload.
     */
    public void cancelDownload() {
        downloadCanceled = true;
    }

    /** Pauses (true) or resumes (false) the running download; true when one was paused. */
    public boolean pauseDownloads(boolean pause) {
        // The flag outlives a download. A download started while paused stalls after its first
        // read until it is resumed or cancelled.
        downloadPaused = pause;
        // True only when pausing while a download is marked running. Resuming always returns
        // false.
        return pause && downloading;
    }

    /** Downloads run in this controller, not in a bound service: there is nothing to unbind. */
    public void unbind() {
    }

    /**
     * Callbacks still queued or yet to come go to NO_LISTENER. The pause is cleared so it does not
     * carry over.
     */
    public void release() {
        cancelDownload();
        downloadPaused = false;
        listener = NO_LISTENER;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Stands in after release so pending callbacks need no null check.
     */
    private static final BgmListener NO_LISTENER = new BgmListener() {
        public void onCollectionsLoaded(ArrayList<CollectionInfo> collections) {
        }

        public void onCollectionsError(Throwable e) {
        }

        public void onMusicListLoaded(boolean isSearchResult, ArrayList<MusicInfo> musics) {
        }

        public void onMusicListError(Throwable error) {
        }

        public void onDownloadStart(MusicInfo musicInfo) {
        }

        public void onDownloadResult(MusicInfo musicInfo, int statusCode) {
        }
    };
}
