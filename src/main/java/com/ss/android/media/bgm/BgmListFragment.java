package com.ss.android.media.bgm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ss.android.media.bgm.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of background-music tracks: one collection's (argument "collection_id", loaded here) or
 * the search result ("is_searching", set by the activity). A tap chooses the track.
 */
public class BgmListFragment extends Fragment {

    /**
     * Rows are built from this list in the same order, so a row position indexes it.
     */
    private final List<MusicInfo> musics = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // A new adapter is made for each view. The tracks live on the fragment and are shown again
        // by showMusics.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing unless the host is BackgroundMusicActivity.
                if (getActivity() instanceof BackgroundMusicActivity) {
                    ((BackgroundMusicActivity) getActivity()).onMusicSelected(musics.get(position));
                }
            }
        });
        showMusics();
        Bundle args = getArguments();
        // Search lists are filled by the activity through setMusicList, so only a collection list
        // loads here. It reloads each time the view is made.
        if (args != null && !args.getBoolean("is_searching") && args.containsKey("collection_id")) {
            loadCollection(args.getLong("collection_id"));
        }
        return list;
    }

    private void loadCollection(final long collectionId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<MusicInfo> loaded = BgmController.loadCollection(collectionId);
                    // A result that arrives after the fragment is detached is dropped. A failure
                    // is only printed and the list stays as it was.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setMusicList(false, loaded);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "bgm-collection").start();
    }

    /**
     * Replaces the tracks; null empties the list. Call on the main thread, since it updates the
     * adapter.
     */
    public void setMusicList(boolean isSearchResult, ArrayList<MusicInfo> list) {
        musics.clear();
        if (list != null) {
            musics.addAll(list);
        }
        showMusics();
    }

    private void showMusics() {
        // Before the view exists, the tracks are only kept; they are shown once the view is made.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (MusicInfo info : musics) {
            // Shows "title - author", or the title alone when the author is empty.
            adapter.add(info.author == null || info.author.isEmpty() ? info.title : info.title + " - " + info.author);
        }
        adapter.notifyDataSetChanged();
    }
}
