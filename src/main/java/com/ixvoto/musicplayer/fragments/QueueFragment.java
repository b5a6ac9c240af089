package com.ixvoto.musicplayer.fragments;

import android.os.Bundle;

import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.activities.BaseActivity;
import com.ixvoto.musicplayer.adapters.PlayingQueueAdapter;
import com.ixvoto.musicplayer.listeners.MusicStateListener;
import com.ixvoto.musicplayer.loders.SongLoader;
import com.ixvoto.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Queue tab: the songs of the play queue in order; a tap plays that entry. It follows the
 * player, so a new queue or song shows at once.
 */
public class QueueFragment extends MainFragment.TabListFragment implements MusicStateListener {

    private PlayingQueueAdapter mAdapter;
    /**
     * The queue the list was made from.
     */
    private long[] shownQueue = new long[0];
    /**
     * The queue index of each row.
     */
    private final List<Integer> rowEntries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
    }

    /**
     * Looks the queue's ids up in the media provider; an id that is no longer there is left out.
     */
    @Override
    protected void load() throws Exception {
        Map<Long, Song> songsById = new HashMap<>();
        for (Song song : SongLoader.getAllSongs(getActivity())) {
            songsById.put(song.id, song);
        }
        List<Song> songs = new ArrayList<>();
        shownQueue = MusicPlayer.getQueue();
        rowEntries.clear();
        for (int i = 0; i < shownQueue.length; i++) {
            if (songsById.containsKey(shownQueue[i])) {
                songs.add(songsById.get(shownQueue[i]));
                rowEntries.add(i);
            }
        }
        mAdapter = new PlayingQueueAdapter(getActivity(), songs);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void open(int position) throws Exception {
        MusicPlayer.setQueuePosition(rowEntries.get(position));
    }

    /**
     * PlayingQueueAdapter has no selection.
     */
    @Override
    protected boolean canSelect() {
        return false;
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * A new queue is listed again; a new song or play state of the same queue only redraws the
     * rows, so the playing mark moves and the list keeps its place.
     */
    @Override
    public void onMetaChanged() {
        if (getView() != null && mAdapter != null) {
            if (Arrays.equals(shownQueue, MusicPlayer.getQueue())) {
                mAdapter.notifyDataSetChanged();
            } else {
                reload();
            }
        }
    }
}
